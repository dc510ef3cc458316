package app.text.chinese;

/**
 * Converts between simplified and traditional Chinese, one character at a time, using a small
 * table of the characters common in channel names. Characters outside the table stay as they are.
 */
public class ChineseConverter {
    // Same length: the character at each index of one string pairs with the one at the same index
    // of the other.
    private static final String SIMPLIFIED =
            "电视卫华国凤闻东湾综艺乐剧体亚广财经娱龙门动画儿纪录无线历军农业学网汇阳戏欢购丽时环资讯车发现频韩欧长苏辽陕贵云宁厦兴会万达马来义关岛鱼点实际见观说话语读书飞机专乡气热爱恋场节报导库区县党员众运启战斗队级赛篮尔钓风雾";
    private static final String TRADITIONAL =
            "電視衛華國鳳聞東灣綜藝樂劇體亞廣財經娛龍門動畫兒紀錄無線歷軍農業學網匯陽戲歡購麗時環資訊車發現頻韓歐長蘇遼陝貴雲寧廈興會萬達馬來義關島魚點實際見觀說話語讀書飛機專鄉氣熱愛戀場節報導庫區縣黨員眾運啟戰鬥隊級賽籃爾釣風霧";

    public static String toSimplified(String text) {
        return convert(text, TRADITIONAL, SIMPLIFIED);
    }

    public static String toTraditional(String text) {
        return convert(text, SIMPLIFIED, TRADITIONAL);
    }

    private static String convert(String text, String from, String to) {
        // text must not be null. An empty string gives an empty string.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            // Works on UTF-16 chars, so each half of a surrogate pair is looked up on its own and
            // passes through unchanged.
            char c = text.charAt(i);
            // indexOf scans the table for each character, so the cost grows with text length times
            // table length.
            int index = from.indexOf(c);
            sb.append(index < 0 ? c : to.charAt(index));
        }
        return sb.toString();
    }
}
