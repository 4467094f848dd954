/*
 * Stand-in for Microsoft SQL Server, for development and tests only: a small TDS 7.1 server on
 * 127.0.0.1 that the real jTDS 1.3.1 driver talks to. It hands the SQL to H2 databases in
 * MSSQLServer mode (see SqlTranslator for the T-SQL it rewrites). It speaks only what jTDS uses
 * against this app: pre-login without encryption, LOGIN7, SQL batches and RPCs (sp_executesql;
 * sp_prepare is refused so that jTDS falls back to sp_executesql).
 */
package sqlserver;

import java.io.*;
import java.math.*;
import java.net.*;
import java.nio.*;
import java.nio.charset.Charset;
import java.nio.file.*;
import java.sql.*;
import java.time.*;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import org.h2.tools.RunScript;

import static java.nio.charset.StandardCharsets.UTF_16LE;

public class TdsServer {
    private static final AtomicInteger SEQ = new AtomicInteger();
    /** Collation SQL_Latin1_General_CP1_CI_AS (LCID 0x0409, sort order 52, code page 1252). */
    private static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34};
    private static final LocalDateTime BASE = LocalDateTime.of(1900, 1, 1, 0, 0);
    private static final int DONE = 0xFD, DONEPROC = 0xFE, DONEINPROC = 0xFF;
    private static final int MORE = 0x01, ERROR = 0x02, COUNT = 0x10;
    private static final int INT = 1, BIGINT = 2, BIT = 3, FLOAT = 4, DECIMAL = 5, DATETIME = 6, NVARCHAR = 7, NTEXT = 8;

    private final String user, password;
    private final Map<String, String> urls = new HashMap<>();
    private final List<Connection> keepers = new ArrayList<>();
    private final Set<Socket> clients = Collections.synchronizedSet(new HashSet<>());
    private ServerSocket server;

    /** A login must name this user and password. */
    public TdsServer(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /**
     * Creates the in-memory database {@code name} (kept open while the server lives), runs the
     * scripts in order and returns a direct H2 connection to it.
     */
    public synchronized Connection createDatabase(String name, Path... scripts) throws SQLException, IOException {
        String url = "jdbc:h2:mem:" + name + "_" + SEQ.incrementAndGet() + ";MODE=MSSQLServer"
                + ";DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE";
        Connection keeper = DriverManager.getConnection(url);
        keepers.add(keeper);
        try (Statement st = keeper.createStatement()) {
            st.execute("CREATE ALIAS IF NOT EXISTS TDS_CONVERT FOR 'sqlserver.SqlTranslator.convert'");
        }
        for (Path script : scripts) {
            try (Reader r = Files.newBufferedReader(script)) {
                RunScript.execute(keeper, r);
            }
        }
        urls.put(name.toUpperCase(Locale.ROOT), url);
        return DriverManager.getConnection(url);
    }

    /** Listens on 127.0.0.1:port (0 = a free port) and returns the bound port. */
    public synchronized int start(int port) throws IOException {
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        ServerSocket ss = server;
        daemon(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    s.setTcpNoDelay(true);
                    clients.add(s);
                    daemon(() -> new Session(s).run(), "tds-client-" + s.getPort());
                } catch (IOException e) {
                    // closed
                }
            }
        }, "tds-accept-" + ss.getLocalPort());
        return ss.getLocalPort();
    }

    public synchronized void close() {
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        synchronized (clients) {
            for (Socket s : clients) {
                try { s.close(); } catch (IOException ignored) { }
            }
        }
        for (Connection c : keepers) {
            try { c.close(); } catch (SQLException ignored) { }
        }
        keepers.clear();
    }

    /** Args: [port] (default 1433). Serves WEB_TIMETRACK_DEMO; run from the repository root. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 1433;
        TdsServer s = new TdsServer("sa", "YOUR_DB_PASSWORD");
        s.createDatabase("WEB_TIMETRACK_DEMO", Paths.get("src/main/sql/schema.sql"),
                Paths.get("stubs/sqlserver/demo.sql")).close();
        int bound = s.start(port);
        System.out.println("SQL Server stand-in listening on 127.0.0.1:" + bound
                + " (database WEB_TIMETRACK_DEMO, user sa)");
        Thread.currentThread().join();
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    /** One client connection. */
    private final class Session {
        private final Socket socket;
        private DataInputStream in;
        private OutputStream os;
        private Connection h2;

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                os = new BufferedOutputStream(socket.getOutputStream());
                for (byte[] msg; (msg = readMessage()) != null; ) {
                    int type = msg[0];
                    ByteBuffer b = ByteBuffer.wrap(msg, 1, msg.length - 1).slice().order(ByteOrder.LITTLE_ENDIAN);
                    Out o = new Out();
                    if (type == 0x12) {          // pre-login: version 8.0, encryption not supported
                        o.b(0).b(0).b(11).b(0).b(6).b(1).b(0).b(17).b(0).b(1).b(0xFF).b(8).b(0).b(0).b(0).b(0).b(0).b(2);
                    } else if (type == 0x10) {
                        if (!login(b, o)) { send(o); break; }
                    } else if (h2 == null) {
                        break;
                    } else if (type == 0x01) {
                        batch(UTF_16LE.decode(b).toString(), o);
                    } else if (type == 0x03) {
                        rpc(b, o);
                    } else if (type == 0x06) {   // attention: acknowledge
                        // The attention answer only sends a DONE with the attention flag. Each
                        // request has already run to the end on this thread, so nothing is
                        // cancelled, unlike on real SQL Server.
                        o.done(DONE, 0x20, 0, 0);
                    } else {
                        // Any other packet type, such as transaction manager requests, gets an
                        // error here, while real SQL Server handles them.
                        o.error(50000, "Unsupported TDS packet type " + type).done(DONE, ERROR, 0, 0);
                    }
                    send(o);
                }
            } catch (IOException | RuntimeException e) {
                // client gone or unreadable request: end this connection
            } finally {
                try { if (h2 != null) h2.close(); } catch (SQLException ignored) { }
                try { socket.close(); } catch (IOException ignored) { }
                clients.remove(socket);
            }
        }

        /** Reads one message (packets up to end-of-message); byte 0 is the packet type. */
        private byte[] readMessage() throws IOException {
            ByteArrayOutputStream msg = new ByteArrayOutputStream();
            byte[] h = new byte[8];
            do {
                try {
                    in.readFully(h);
                } catch (EOFException e) {
                    return null;
                }
                if (msg.size() == 0) msg.write(h[0]);
                byte[] data = new byte[((h[2] & 0xFF) << 8 | (h[3] & 0xFF)) - 8];
                in.readFully(data);
                msg.write(data);
            } while ((h[1] & 1) == 0);
            return msg.toByteArray();
        }

        private void send(Out o) throws IOException {
            byte[] d = o.toByteArray();
            int pos = 0, id = 1;
            do {
                int n = Math.min(4088, d.length - pos);
                boolean last = pos + n == d.length;
                // The session id bytes of every response header are always zero, while real SQL
                // Server puts the connection's session id there.
                os.write(new byte[]{4, (byte) (last ? 1 : 0), (byte) ((n + 8) >> 8), (byte) (n + 8), 0, 0, (byte) id++, 0});
                os.write(d, pos, n);
                pos += n;
            } while (pos < d.length);
            os.flush();
        }

        private boolean login(ByteBuffer b, Out o) {
            String usr = loginString(b, 40, false), pwd = loginString(b, 44, true), db = loginString(b, 68, false);
            String url = urls.get(db.toUpperCase(Locale.ROOT));
            try {
                // Only the one user and password given to the constructor can log in, compared
                // case-sensitively; real SQL Server checks its own logins and a per-login default
                // database.
                if (!usr.equals(user) || !pwd.equals(password)) {
                    o.error(18456, 14, "Login failed for user '" + usr + "'.");
                } else if (url == null) {
                    o.error(4060, 11, "Cannot open database \"" + db + "\" requested by the login. The login failed.");
                } else {
                    h2 = DriverManager.getConnection(url);
                }
            } catch (SQLException e) {
                o.error(4060, 11, e.getMessage());
            }
            if (h2 == null) {
                o.done(DONE, ERROR, 0, 0);
                return false;
            }
            // The login answer has only the database, collation and packet-size environment
            // changes plus the login acknowledgement; real SQL Server sends more, such as language
            // changes and informational messages.
            o.tok(0xE3, new Out().b(1).bv(db).bv("master"));
            Out coll = new Out().b(7).b(5);
            coll.write(COLLATION, 0, 5);
            o.tok(0xE3, coll.b(0));
            o.tok(0xAD, new Out().b(1).b(0x71).b(0).b(0).b(1).bv("Microsoft SQL Server").b(8).b(0).b(0x07).b(0xF7));
            // The packet size is always reported as 4096, whatever the client asked for, while
            // real SQL Server negotiates it.
            o.tok(0xE3, new Out().b(4).bv("4096").bv("4096"));
            o.done(DONE, 0, 0, 0);
            return true;
        }

        private String loginString(ByteBuffer b, int at, boolean scrambled) {
            int off = b.getShort(at) & 0xFFFF, len = b.getShort(at + 2) & 0xFFFF;
            byte[] x = new byte[len * 2];
            for (int i = 0; i < x.length; i++) {
                int v = b.get(off + i) & 0xFF;
                if (scrambled) {
                    v ^= 0xA5;
                    v = (v << 4 | v >> 4) & 0xFF;
                }
                x[i] = (byte) v;
            }
            return new String(x, UTF_16LE);
        }

        private void batch(String sql, Out o) {
            List<String> stmts = SqlTranslator.split(sql);
            for (int i = 0; i < stmts.size(); i++) {
                execute(stmts.get(i), Collections.emptyList(), o, DONE, i < stmts.size() - 1 ? MORE : 0);
            }
        }

        private void rpc(ByteBuffer b, Out o) {
            try {
                while (b.hasRemaining()) {
                    int nameLen = b.getShort() & 0xFFFF;
                    String proc;
                    if (nameLen == 0xFFFF) {
                        int id = b.getShort();
                        proc = id == 10 ? "sp_executesql" : id == 11 ? "sp_prepare" : "procedure id " + id;
                    } else {
                        proc = chars(b, nameLen);
                    }
                    b.getShort();                // option flags
                    List<Object> params = new ArrayList<>();
                    // Parameter status flags are skipped, so output parameters are never returned.
                    // Real SQL Server sends their values back after the call.
                    while (b.hasRemaining() && (b.get(b.position()) & 0xFF) != 0x80) {
                        chars(b, b.get() & 0xFF);    // parameter name
                        b.get();                     // status flags
                        params.add(readValue(b));
                    }
                    if (b.hasRemaining()) b.get();   // 0x80: another RPC follows
                    int more = b.hasRemaining() ? MORE : 0;
                    if (proc.equalsIgnoreCase("sp_executesql") && !params.isEmpty()) {
                        int status = execute(String.valueOf(params.get(0)), params.subList(Math.min(2, params.size()), params.size()),
                                o, DONEINPROC, MORE);
                        // No return-status token is written before DONEPROC, while real SQL Server
                        // reports a procedure's return status.
                        o.done(DONEPROC, more | status, 0, 0);
                    } else {
                        String msg = proc.equalsIgnoreCase("sp_prepare")
                                ? "sp_prepare is not supported by this SQL Server stand-in; use sp_executesql."
                                : "Could not find stored procedure '" + proc + "'.";
                        o.error(proc.equalsIgnoreCase("sp_prepare") ? 8180 : 2812, 16, msg).done(DONEPROC, more | ERROR, 0, 0);
                    }
                }
            } catch (RuntimeException | IOException e) {
                o.error(50000, 16, "Unreadable RPC request: " + e).done(DONEPROC, ERROR, 0, 0);
            }
        }

        /** Runs one statement; writes its result and done token; returns ERROR or 0. */
        private int execute(String tsql, List<Object> params, Out o, int doneToken, int more) {
            if (SqlTranslator.isIgnored(tsql)) {
                o.done(doneToken, more, 0, 0);
                return 0;
            }
            List<Integer> order = new ArrayList<>();
            String sql = SqlTranslator.translate(tsql, order);
            try (PreparedStatement ps = h2.prepareStatement(sql)) {
                for (int i = 0; i < order.size(); i++) {
                    int p = order.get(i);
                    ps.setObject(i + 1, p < params.size() ? params.get(p) : null);
                }
                if (ps.execute()) {
                    try (ResultSet rs = ps.getResultSet()) {
                        o.done(doneToken, more | COUNT, 0xC1, writeRows(rs, o));
                    }
                } else {
                    o.done(doneToken, more | COUNT, 0xC3, ps.getUpdateCount());
                }
                return 0;
            } catch (SQLException e) {
                String msg = e.getMessage().split("\n")[0].replaceFirst("; SQL statement:$", "");
                System.err.println("SQL Server stand-in: " + msg + " [" + sql.trim() + "]");
                // Every H2 failure is reported as error 50000 with severity 16, and not with SQL
                // Server's own error number and severity.
                o.error(50000, 16, msg).done(doneToken, more | ERROR, 0, 0);
                return ERROR;
            }
        }
    }

    private static String chars(ByteBuffer b, int n) {
        byte[] x = new byte[n * 2];
        b.get(x);
        return new String(x, UTF_16LE);
    }

    /** Reads one RPC parameter value (TYPE_INFO and data) as jTDS writes it. */
    private static Object readValue(ByteBuffer b) throws IOException {
        int type = b.get() & 0xFF, len;
        switch (type) {
            case 0x26: case 0x68: case 0x6D: case 0x6F:     // intn, bitn, floatn, datetimen
                b.get();
                len = b.get() & 0xFF;
                if (len == 0) return null;
                if (type == 0x26) return len == 8 ? b.getLong() : len == 4 ? b.getInt() : len == 2 ? b.getShort() : b.get() & 0xFF;
                if (type == 0x68) return b.get() != 0;
                if (type == 0x6D) return len == 8 ? b.getDouble() : (double) b.getFloat();
                if (len == 4) return BASE.plusDays(b.getShort() & 0xFFFF).plusMinutes(b.getShort() & 0xFFFF);
                return BASE.plusDays(b.getInt()).plusNanos(Math.round(b.getInt() * 10 / 3.0) * 1_000_000L);
            case 0x6A: case 0x6C: {                          // decimal, numeric
                b.get();
                b.get();
                int scale = b.get();
                len = b.get() & 0xFF;
                if (len == 0) return null;
                boolean positive = b.get() != 0;
                byte[] mag = new byte[len - 1];
                for (int i = mag.length - 1; i >= 0; i--) mag[i] = b.get();
                return new BigDecimal(new BigInteger(positive ? 1 : -1, mag), scale);
            }
            case 0xE7: case 0xEF: case 0xA7: case 0xAF:      // nvarchar, nchar, varchar, char
                b.getShort();
                b.position(b.position() + 5);
                len = b.getShort() & 0xFFFF;
                return len == 0xFFFF ? null : text(b, len, type);
            case 0x63: case 0x23:                            // ntext, text
                b.getInt();
                b.position(b.position() + 5);
                return text(b, b.getInt(), type);
            default:
                throw new IOException("unsupported parameter type 0x" + Integer.toHexString(type));
        }
    }

    private static String text(ByteBuffer b, int len, int type) {
        byte[] x = new byte[len];
        b.get(x);
        boolean unicode = type == 0xE7 || type == 0xEF || type == 0x63;
        return new String(x, unicode ? UTF_16LE : Charset.forName("windows-1252"));
    }

    /** Writes COLMETADATA and ROW tokens for an H2 result; returns the row count. */
    private static int writeRows(ResultSet rs, Out o) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        int[] kind = new int[n], scale = new int[n];
        o.b(0x81).s(n);
        for (int i = 0; i < n; i++) {
            int c = i + 1, prec = md.getPrecision(c);
            // Every column is declared nullable, whatever the real column allows; SQL Server
            // reports the actual nullability.
            o.s(0).s(1);                                   // user type, flags: nullable
            switch (md.getColumnType(c)) {
                case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
                    // Tiny, small and int columns all go out as 4-byte ints, and every float
                    // column and date/time column below goes out as 8 bytes. SQL Server keeps each
                    // column's own type and width.
                    kind[i] = INT; o.b(0x26).b(4); break;
                case Types.BIGINT:
                    kind[i] = BIGINT; o.b(0x26).b(8); break;
                case Types.BOOLEAN: case Types.BIT:
                    kind[i] = BIT; o.b(0x68).b(1); break;
                case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
                    kind[i] = FLOAT; o.b(0x6D).b(8); break;
                case Types.DECIMAL: case Types.NUMERIC:
                    if (md.getColumnTypeName(c).equals("DECFLOAT")) { kind[i] = FLOAT; o.b(0x6D).b(8); break; }
                    prec = Math.max(1, Math.min(38, prec));
                    scale[i] = Math.max(0, Math.min(prec, md.getScale(c)));
                    kind[i] = DECIMAL; o.b(0x6A).b(17).b(prec).b(scale[i]); break;
                case Types.DATE: case Types.TIME: case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
                    kind[i] = DATETIME; o.b(0x6F).b(8); break;
                default:
                    if (prec > 0 && prec <= 4000) {
                        kind[i] = NVARCHAR; o.b(0xE7).s(8000);
                    } else {
                        kind[i] = NTEXT; o.b(0x63).i(Integer.MAX_VALUE - 1);
                    }
                    o.write(COLLATION, 0, 5);
                    if (kind[i] == NTEXT) o.s(0);           // no table name
            }
            o.bv(md.getColumnLabel(c));
        }
        int rows = 0;
        while (rs.next()) {
            rows++;
            o.b(0xD1);
            for (int i = 0; i < n; i++) {
                Object v = rs.getObject(i + 1);
                if (v == null) {
                    if (kind[i] == NVARCHAR) o.s(0xFFFF); else o.b(0);
                    continue;
                }
                switch (kind[i]) {
                    case INT: o.b(4).i(((Number) v).intValue()); break;
                    case BIGINT: o.b(8).l(((Number) v).longValue()); break;
                    case BIT: o.b(1).b(Boolean.TRUE.equals(v) ? 1 : 0); break;
                    case FLOAT: o.b(8).l(Double.doubleToLongBits(((Number) v).doubleValue())); break;
                    case DECIMAL: {
                        BigInteger u = ((BigDecimal) v).setScale(scale[i], RoundingMode.HALF_UP).unscaledValue();
                        o.b(17).b(u.signum() < 0 ? 0 : 1);
                        byte[] be = u.abs().toByteArray();
                        for (int k = 0; k < 16; k++) o.b(k < be.length ? be[be.length - 1 - k] : 0);
                        break;
                    }
                    case DATETIME: {
                        LocalDateTime t = toLocal(v);
                        long ms = t.toLocalTime().toNanoOfDay() / 1_000_000;
                        o.b(8).i((int) ChronoUnit.DAYS.between(BASE.toLocalDate(), t.toLocalDate())).i((int) ((ms * 3 + 5) / 10));
                        break;
                    }
                    default: {
                        String s = rs.getString(i + 1);
                        if (kind[i] == NVARCHAR) {
                            o.s(s.length() * 2).chars(s);
                        } else {
                            o.b(16).write(new byte[24], 0, 24);       // text pointer, timestamp
                            o.i(s.length() * 2).chars(s);
                        }
                    }
                }
            }
        }
        return rows;
    }

    /** A date/time value as LocalDateTime (a time alone falls on 1900-01-01); null for other values. */
    private static LocalDateTime toLocal(Object v) {
        if (v instanceof java.sql.Timestamp) return ((java.sql.Timestamp) v).toLocalDateTime();
        if (v instanceof java.sql.Date) return ((java.sql.Date) v).toLocalDate().atStartOfDay();
        if (v instanceof java.sql.Time) return ((java.sql.Time) v).toLocalTime().atDate(LocalDate.of(1900, 1, 1));
        if (v instanceof LocalDateTime) return (LocalDateTime) v;
        if (v instanceof LocalDate) return ((LocalDate) v).atStartOfDay();
        if (v instanceof LocalTime) return ((LocalTime) v).atDate(LocalDate.of(1900, 1, 1));
        if (v instanceof OffsetDateTime) return ((OffsetDateTime) v).toLocalDateTime();
        return null;
    }

    /** Little-endian TDS token writer. */
    private static final class Out extends ByteArrayOutputStream {
        Out b(int v) { write(v); return this; }
        Out s(int v) { write(v); write(v >> 8); return this; }
        Out i(int v) { return s(v).s(v >> 16); }
        Out l(long v) { return i((int) v).i((int) (v >> 32)); }
        Out chars(String t) { byte[] x = t.getBytes(UTF_16LE); write(x, 0, x.length); return this; }
        Out bv(String t) { return b(t.length()).chars(t); }
        Out tok(int type, Out body) { b(type).s(body.size()); write(body.buf, 0, body.size()); return this; }
        Out done(int token, int status, int cmd, int count) { return b(token).s(status).s(cmd).i(count); }
        Out error(int number, String msg) { return error(number, 16, msg); }
        Out error(int number, int severity, String msg) {
            String m = msg.length() > 4000 ? msg.substring(0, 4000) : msg;
            return tok(0xAA, new Out().i(number).b(1).b(severity).s(m.length()).chars(m).bv("TDSSTANDIN").bv("").s(1));
        }
    }
}
