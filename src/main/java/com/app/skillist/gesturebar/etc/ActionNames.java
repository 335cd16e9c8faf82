/*
 * Holds the user-visible name of every gesture action in Korean and English, as two parallel
 * arrays in which an action's id is its index. It also builds filtered name lists for the settings
 * pickers. Each category getter picks the array for the language, lists the ids that belong to its
 * category in display order, and passes both to getActions, which copies the matching names into a
 * new array. Because the same ids index both arrays, namesKo and namesEn must keep the same length
 * (68 entries) and the same order. A new action goes at the same position in both, and existing
 * positions must not move.
 */
package com.app.skillist.gesturebar.etc;

public class ActionNames {
    /*****************************************
     * All Action Names
     ****************************************/

    // All Action Names
    public static final String[] namesKo = {
            "없음",
            "홈",
            "최근 앱 목록",
            "뒤로가기",
            "화면 분할 (7.0+)",
            "이전 어플리케이션 (7.0+)",
            "상단바 열기",
            "빠른 설정",
            "전원 메뉴 (6.0+)",
            "손전등 전환",
            "화면 끄기 (비밀번호)",
            "투명화 (6.0+)",
            "1초 일시정지",
            "10초 일시정지",
            "어플리케이션",
            "바로가기",
            "와이파이 전환",
            "블루투스 전환",
            "동기화 전환",
            "벨소리 / 진동",
            "미디어 소리 조절 창",
            "미디어 소리 증가",
            "미디어 소리 감소",
            "회전 전환",
            "음성 명령",
            "글자로 인터넷 검색",
            "음성으로 인터넷 검색",
            "모든 Gesture Bar 일시정지",
            "미디어 소리 최대",
            "미디어 소리 최소",
            "(미디어) 재생 / 일시정지",
            "(미디어) 정지",
            "(미디어) 이전으로",
            "(미디어) 다음으로",
            "키보드 선택",
            "모든 Gesture Bar 투명화 (6.0+)",
            "스크린 샷 (5.0+)",
            "자동 밝기",

            //Toast
            "와이파이 전환 <알림>",
            "블루투스 전환 <알림>",
            "동기화 전환 <알림>",
            "벨소리 / 진동 <알림>",
            "회전 전환 <알림>",
            "손전등 전환 <알림>",
            "미디어 소리 증가 <알림>",
            "미디어 소리 감소 <알림>",

            "3초 일시정지",
            "제어 센터",
            "자동 밝기 전환",
            "자동 밝기 전환 <알림>",
            "미디어 소리 최대 <알림>",
            "미디어 소리 최소 <알림>",

            "비행기 모드 설정 화면",

            "WiFi(컨트롤 센터)",
            "블루투스(컨트롤 센터)",
            "동기화(컨트롤 센터)",

            "화면 끄기 (지문) - 베타",
            "회전 (컨트롤 센터)",
            "Immersive Mode 전환",

            "설정 화면",


            "엣지 스크린 (왼쪽)",
            "엣지 스크린 (오른쪽)",


            "모든 Gesture Bar 일시정지 <알림>",
            "1초 일시정지 <알림>",
            "3초 일시정지 <알림>",
            "10초 일시정지 <알림>",
            "모든 Gesture Bar 투명화 (6.0+) <알림>",
            "투명화 (6.0+) <알림>"



    };

    /**
     * Uses the same ids as namesKo, in the same order; for example, index 47 is "Control Center"
     * here and "제어 센터" there. Entries with a <Toast> suffix are separate ids from their plain
     * versions, such as 16 "WiFi Toggle" and 38 "WiFi Toggle <Toast>".
     */
    public static final String[] namesEn = {
            "None",
            "Home",
            "Recent Apps",
            "Back",
            "Split Screen (7.0+)",
            "Previous App (7.0+)",
            "Expand StatusBar",
            "Quick Setting",
            "Power Menu (6.0+)",
            "Torch Toggle",
            "Screen Off (PIN)",
            "Transparent (6.0+)",
            "1 Second Pause",
            "10 Seconds Pause",
            "Application",
            "Shortcut",
            "WiFi Toggle",
            "Bluetooth Toggle",
            "Sync Toggle",
            "RING / VIBRATE",
            "Media Volume Bar",
            "Media Volume Up",
            "Media Volume Down",
            "Auto Rotate Toggle",
            "Voice Command",
            "Text Web Search",
            "Voice Web Search",
            "All Gesture Bar Pause",
            "Media Volume Max",
            "Media Volume Min",
            "(Media) Play / Pause Toggle",
            "(Media) Stop",
            "(Media) Previous",
            "(Media) Next",
            "Change Keyboard",
            "All Gesture Bar Transparent (6.0+)" ,
            "Screen Shot (5.0+)" ,
            "Auto Brightness",

            //Toast
            "WiFi Toggle <Toast>",
            "Bluetooth Toggle <Toast>",
            "Sync Toggle <Toast>",
            "RING / VIBRATE <Toast>",
            "Auto Rotate Toggle <Toast>",
            "Torch Toggle <Toast>",
            "Media Volume Up <Toast>",
            "Media Volume Down <Toast>",

            "3 Seconds Pause",
            "Control Center",
            "Auto Brightness Toggle",
            "Auto Brightness Toggle <Toast>",
            "Media Volume Max <Toast>",
            "Media Volume Min <Toast>",

            "AirPlane Mode Screen",

            "WiFi (Control Center)",
            "Bluetooth (Control Center)",
            "Sync(Control Center)",


            "Screen Off (ALL) - Beta",
            "Rotate (Control Center)",
            "Immersive Mode Toggle",

            "Settings Screen",

            "Edge Screen (Left)",
            "Edge Screen (Right)" ,


            "All Gesture Bar Pause <Toast>",
            "1 Second Pause <Toast>",
            "3 Seconds Pause <Toast>",
            "10 Seconds Pause <Toast>",
            "All Gesture Bar Transparent (6.0+) <Toast>" ,
            "Transparent (6.0+) <Toast>"

    };

    /**
     * Returns the shared static array itself, not a copy. An element that a caller overwrites
     * therefore changes the names that every later caller sees.
     */
    public static String[] getActionNames(boolean isKorean)
    {
        if (isKorean) {
            return namesKo;
        }
        return namesEn;
    }

    /**
     * Five categories reuse action names: ids 0 (None), 14 (Application), 15 (Shortcut), 24
     * (Voice Command) and 47 (Control Center). A new array is built on each call.
     */
    public static String[] getCategoryNames(boolean isKorean) {
        // Builds twelve labels. Positions 0, 3, 4, 8 and 11 reuse action names, so renaming one of
        // those actions also renames its category.
        if (isKorean) {
            return new String[]{
                    namesKo[0],
                    "기본 동작",
                    "전환 동작",
                    namesKo[14],
                    namesKo[15],
                    "Gesture Bar 제어",
                    "미디어 소리 제어",
                    "미디어 제어",
                    namesKo[24],
                    "검색",
                    "엣지 스크린",
                    namesKo[47]
            };
        } else {
            return new String[]{
                    namesEn[0],
                    "Normal Action",
                    "Toggle Action",
                    namesEn[14],
                    namesEn[15],
                    "Gesture Bar Control",
                    "Media Volume Control",
                    "Media Control",
                    namesEn[24],
                    "Web Search",
                    "Edge Screen",
                    namesEn[47]
            };
        }
    }


    /*****************************************
     * Category by Action Type
     ****************************************/

    public static String[] getSwipeActions(boolean isKorean) {

        // Korean is the default, and a false flag switches to English. Every category getter below
        // repeats this choice.
        String[] names = namesKo;

        if (!isKorean) {
            names = namesEn;
        }

        // The list is in display order, not id order. Entry 8 is id 56, so
        // getSwipeActions(false)[8] is "Screen Off (ALL) - Beta", followed by id 10, "Screen Off
        // (PIN)".
        int[] ids = {
                1,
                2,
                3,
                4 ,
                5 ,
                6,
                7,
                8,
                56,
                10,
                34,
                37,
                59,
                52
        };
        return getActions(names, ids);
    }

    public static String[] getToggleActions(boolean isKorean) {

        String[] names = namesKo;

        if (!isKorean) {
            names = namesEn;
        }

        // Each plain toggle is followed by its <Toast> twin, e.g. 16 "WiFi Toggle" then 38 "WiFi
        // Toggle <Toast>". Id 58, the Immersive Mode toggle, has no twin and closes the list.
        int[] ids = {
                16,
                38,
                17,
                39,
                18,
                40,
                9,
                43,
                23,
                42,
                19,
                41,
                48,
                49,
                58
        };

        return getActions(names, ids);
    }

    public static String[] getSearchActions(boolean isKorean) {

        String[] names = namesKo;

        if (!isKorean) {
            names = namesEn;
        }

        // Text search (25) comes first, then voice search (26).
        int[] ids = {
                25,
                26
        };

        return getActions(names, ids);
    }

    public static String[] getScreenActions(boolean isKorean) {

        String[] names = namesKo;

        if (!isKorean) {
            names = namesEn;
        }

        // The left edge screen (60) comes first, then the right (61).
        int[] ids = {
                60,
                61
        };

        return getActions(names, ids);
    }

    public static String[] getVolumeActions(boolean isKorean) {

        String[] names = namesKo;

        if (!isKorean) {
            names = namesEn;
        }

        // The list starts with the volume bar (20), then pairs each volume step with its <Toast>
        // twin: up 21/44, down 22/45, max 28/50 and min 29/51.
        int[] ids = {
                20,
                21,
                44,
                22,
                45,
                28,
                50,
                29,
                51
        };

        return getActions(names, ids);
    }


    public static  String[] getPauseActions(boolean isKorean) {

        String[] names = namesKo;

        if (!isKorean) {
            names = namesEn;
        }

        // Pairs each pause or transparency action with its <Toast> twin. The order is all-bar
        // pause (27/62), 1 s (12/63), 3 s (46/64), 10 s (13/65), then all-bar transparent (35/66)
        // and single transparent (11/67).
        int[] ids = {
                27,
                62,
                12,
                63,
                46,
                64,
                13,
                65,
                35,
                66,
                11,
                67
        };

        return getActions(names, ids);
    }


    public static String[] getMediaActions(boolean isKorean) {

        String[] names = namesKo;

        if (!isKorean) {
            names = namesEn;
        }

        // Play/pause, stop, previous and next: ids 30 to 33, in table order.
        int[] ids = {
                30,
                31,
                32,
                33
        };

        return getActions(names, ids);
    }

    /**
     * The result has indices.length entries, and result[i] is names[indices[i]]. An empty indices
     * array gives an empty result, and an id outside 0 to names.length - 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String[] getActions(String[] names, int[] indices) {
        // A new array is made on each call, but its elements are the same String objects as in the
        // name table.
        final String[] result = new String[indices.length];

        for (int i = 0; i < indices.length; i++) {
            result[i] = names[indices[i]];
        }

        return result;
    }
}
