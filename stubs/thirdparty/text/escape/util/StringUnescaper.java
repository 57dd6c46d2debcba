/* Replacement for an outside unescaper that no registry serves: turns the JSON string that
 * WebView.evaluateJavascript hands back into the text it encodes, through commons-text. */
package thirdparty.text.escape.util;

import org.apache.commons.text.StringEscapeUtils;

public class StringUnescaper {

    public static String unescape(String value) {
        if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        return StringEscapeUtils.unescapeJson(value);
    }
}
