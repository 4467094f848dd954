/*
 * Stand-in for Microsoft SQL Server, for development and tests only: rewrites the T-SQL that the
 * app and jTDS send into SQL that H2 (MSSQLServer mode) runs the way SQL Server would. Only what
 * is needed is rewritten; everything else passes to H2 unchanged:
 *  - sp_executesql markers @P0, @P1 ... become JDBC ? parameters;
 *  - column aliases in single quotes (AS 'Sl') become quoted identifiers (AS "Sl");
 *  - CONVERT(varchar, x, style) formats a date/time with SQL Server's style (3, 101, 103, 108)
 *    and passes any other value through as text; CONVERT(type, x) is left to H2;
 *  - @@MAX_PRECISION is 38; SET statements (jTDS's connection settings) are accepted and ignored.
 */
package sqlserver;

import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.*;
import org.h2.value.Value;

public final class SqlTranslator {
    private static final Pattern ALIAS_BEFORE = Pattern.compile("(?i)\\bAS\\s*$");
    private static final Pattern PARAM = Pattern.compile("@P(\\d+)(?!\\w)");
    private static final Pattern CHAR_TYPE = Pattern.compile("(?i)\\s*n?(var)?char\\s*(\\(\\s*(\\d+)\\s*\\))?\\s*");

    private SqlTranslator() {
    }

    /** Splits a batch: each line that starts with SET is a statement of its own. */
    static List<String> split(String batch) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (String line : batch.split("\r?\n", -1)) {
            if (isSet(line)) {
                if (cur.toString().trim().length() > 0) out.add(cur.toString());
                cur.setLength(0);
                out.add(line);
            } else {
                cur.append(cur.length() > 0 ? "\n" : "").append(line);
            }
        }
        if (cur.toString().trim().length() > 0 || out.isEmpty()) out.add(cur.toString());
        return out;
    }

    /** SET statements and empty text get an empty answer. */
    static boolean isIgnored(String stmt) {
        return stmt.trim().isEmpty() || isSet(stmt);
    }

    private static boolean isSet(String stmt) {
        return stmt.trim().regionMatches(true, 0, "SET ", 0, 4);
    }

    /** Rewrites one statement; the numbers of the @Pn markers met go to params, in order. */
    static String translate(String sql, List<Integer> params) {
        StringBuilder out = new StringBuilder(sql.length() + 16);
        int i = 0, n = sql.length();
        while (i < n) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"' || c == '[') {
                int e = skipQuoted(sql, i);
                String lit = sql.substring(i, e);
                if (c == '\'' && ALIAS_BEFORE.matcher(out).find()) {
                    String name = lit.substring(1, Math.max(1, lit.length() - 1)).replace("''", "'");
                    out.append('"').append(name.replace("\"", "\"\"")).append('"');
                } else {
                    out.append(lit);
                }
                i = e;
            } else if (c == '-' && sql.startsWith("--", i)) {
                int e = sql.indexOf('\n', i);
                e = e < 0 ? n : e;
                out.append(sql, i, e);
                i = e;
            } else if (c == '@') {
                Matcher m = PARAM.matcher(sql).region(i, n);
                if (m.lookingAt()) {
                    params.add(Integer.parseInt(m.group(1)));
                    out.append('?');
                    i = m.end();
                } else if (sql.regionMatches(true, i, "@@MAX_PRECISION", 0, 15)) {
                    out.append("38");
                    i += 15;
                } else {
                    out.append(c);
                    i++;
                }
            } else if (Character.isLetter(c) || c == '_') {
                int e = i;
                while (e < n && (Character.isLetterOrDigit(sql.charAt(e)) || sql.charAt(e) == '_')) e++;
                int open = e;
                while (open < n && Character.isWhitespace(sql.charAt(open))) open++;
                if (sql.substring(i, e).equalsIgnoreCase("CONVERT") && open < n && sql.charAt(open) == '('
                        && (i == 0 || sql.charAt(i - 1) != '.')) {
                    int close = matching(sql, open);
                    out.append(convertCall(args(sql.substring(open + 1, close)), params));
                    i = close + 1;
                } else {
                    out.append(sql, i, e);
                    i = e;
                }
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    private static String convertCall(List<String> args, List<Integer> params) {
        Matcher type = CHAR_TYPE.matcher(args.get(0));
        if (args.size() == 3 && type.matches()) {
            String len = type.group(3) != null ? type.group(3) : "30";
            return "CAST(TDS_CONVERT(" + translate(args.get(1), params) + ", " + translate(args.get(2), params)
                    + ") AS VARCHAR(" + len + "))";
        }
        StringBuilder call = new StringBuilder("CONVERT(");
        for (int k = 0; k < args.size(); k++) call.append(k > 0 ? "," : "").append(translate(args.get(k), params));
        return call.append(')').toString();
    }

    /** Index just past the quoted text starting at i ('...', "..." or [...]; doubled closers escape). */
    private static int skipQuoted(String s, int i) {
        char close = s.charAt(i) == '[' ? ']' : s.charAt(i);
        int j = i + 1;
        while (j < s.length()) {
            if (s.charAt(j) == close) {
                if (j + 1 < s.length() && s.charAt(j + 1) == close) j += 2; else return j + 1;
            } else {
                j++;
            }
        }
        return j;
    }

    /** Index of the parenthesis closing the one at open. */
    private static int matching(String s, int open) {
        int depth = 0;
        for (int j = open; j < s.length(); ) {
            char c = s.charAt(j);
            if (c == '\'' || c == '"' || c == '[') { j = skipQuoted(s, j); continue; }
            if (c == '(') depth++;
            if (c == ')' && --depth == 0) return j;
            j++;
        }
        return s.length() - 1;
    }

    /** Splits a call's argument text at its top-level commas. */
    private static List<String> args(String s) {
        List<String> out = new ArrayList<>();
        int depth = 0, start = 0;
        for (int j = 0; j < s.length(); ) {
            char c = s.charAt(j);
            if (c == '\'' || c == '"' || c == '[') { j = skipQuoted(s, j); continue; }
            if (c == '(') depth++;
            if (c == ')') depth--;
            if (c == ',' && depth == 0) { out.add(s.substring(start, j)); start = j + 1; }
            j++;
        }
        out.add(s.substring(start));
        return out;
    }

    /**
     * H2 function TDS_CONVERT(value, style): SQL Server's CONVERT(varchar, value, style). A date/time
     * is formatted with the style; any other value (e.g. text in a varchar column) is returned as text.
     */
    public static String convert(Value value, int style) {
        int type = value.getValueType();
        if (type == Value.NULL) return null;
        String text = value.getString();
        LocalDateTime t;
        if (type == Value.TIMESTAMP || type == Value.TIMESTAMP_TZ) {
            t = LocalDateTime.parse(text.replace(' ', 'T').replaceAll("[+-]\\d\\d(:\\d\\d)*$|Z$", ""));
        } else if (type == Value.DATE) {
            t = LocalDate.parse(text).atStartOfDay();
        } else if (type == Value.TIME || type == Value.TIME_TZ) {
            t = LocalTime.parse(text.replaceAll("[+-]\\d\\d(:\\d\\d)*$|Z$", "")).atDate(LocalDate.of(1900, 1, 1));
        } else {
            return text;
        }
        String pattern;
        switch (style) {
            case 3: pattern = "dd/MM/yy"; break;
            case 101: pattern = "MM/dd/yyyy"; break;
            case 103: pattern = "dd/MM/yyyy"; break;
            case 108: pattern = "HH:mm:ss"; break;
            default: pattern = "yyyy-MM-dd HH:mm:ss";
        }
        return t.format(DateTimeFormatter.ofPattern(pattern));
    }
}
