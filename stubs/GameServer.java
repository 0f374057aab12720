/*
 * Serves a game's HTTP requests on the loopback address, one server per numeric argument, all
 * sharing one handler whose scores, rank order and accounts live only in memory. handle parses the
 * UTF-8 body into trimmed key=value lines and runs answer while holding the handler's lock, so
 * requests arriving through different ports change that state one at a time; it then replies with
 * the cmd as a short, a result byte and a writeUTF message. An upload keeps only a player's best
 * score and reinserts the name after every score at least as high, so a tie leaves the earlier
 * player ahead, and rank lists show up to 50 rows. Cmd 5 quotes price times discount over 100,
 * truncated (99 at 80 gives 79), and cmd 4 deducts that cost when the coins cover it.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game server stand-in for running and testing the game (never in the MIDlet jar). It listens
 * on 127.0.0.1 only, at /game on every port given, and keeps its state in memory while it runs:
 * the submitted challenge scores (the best per player name) and the 逍遥币 accounts.
 *
 * <pre>java -cp target/test-classes GameServer 8765 8766 demo:1234:100:80</pre>
 *
 * Numeric arguments are ports; name:password:coins:discount arguments are accounts (discount is
 * the percent of the price paid). A request body is UTF-8 "key=value" lines, cmd first; the answer
 * is a big-endian short (the cmd), a result byte (1 = done, 0 = refused) and a writeUTF message.
 * cmd 1: the rank list, 2: upload a score, 3: log in, 5: the price of a product for the account,
 * 4: pay it with the account's coins.
 */
public final class GameServer implements HttpHandler {
    private static final int RANK_ROWS = 50;

    /** Player names in rank order, and their best scores. */
    private final List<String> ranking = new ArrayList<String>();
    private final Map<String, Long> scores = new HashMap<String, Long>();
    private final Map<String, Account> accounts = new HashMap<String, Account>();

    private static final class Account {
        final String nickname;
        final String password;
        int coins;
        final int discount;

        Account(String nickname, String password, int coins, int discount) {
            this.nickname = nickname;
            this.password = password;
            this.coins = coins;
            this.discount = discount;
        }
    }

    public static void main(String[] args) throws IOException {
        GameServer game = new GameServer();
        List<Integer> ports = new ArrayList<Integer>();
        for (String arg : args) {
            if (arg.matches("\\d+")) {
                ports.add(Integer.valueOf(arg));
            } else {
                String[] f = arg.split(":");
                if (f.length != 4) {
                    throw new IllegalArgumentException("account must be name:password:coins:discount: " + arg);
                }
                game.accounts.put(f[0], new Account(f[0], f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3])));
            }
        }
        if (ports.isEmpty()) {
            throw new IllegalArgumentException("usage: GameServer port [port...] [name:password:coins:discount...]");
        }
        for (int port : ports) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/game", game);
            server.start();
            System.out.println("GameServer listening on 127.0.0.1:" + port + "/game");
        }
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> request = parse(readAll(exchange.getRequestBody()));
            int cmd = toInt(request.get("cmd"), -1);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(body);
            out.writeShort(cmd);
            String[] answer;
            synchronized (this) {
                answer = answer(cmd, request);
            }
            out.writeByte(Integer.parseInt(answer[0]));
            out.writeUTF(answer[1]);
            out.flush();
            System.out.println("cmd=" + cmd + " " + request + " -> " + answer[0] + " " + answer[1].replace('\n', '|'));
            byte[] bytes = body.toByteArray();
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream os = exchange.getResponseBody();
            os.write(bytes);
            os.close();
        } finally {
            exchange.close();
        }
    }

    /** {result, message}. */
    private String[] answer(int cmd, Map<String, String> request) {
        switch (cmd) {
            case 1:
                return rankList(request.get("name"));
            case 2:
                return upload(request.get("name"), request.get("score"));
            case 3: {
                Account a = login(request);
                if (a == null) {
                    return refused("昵称或密码错误");
                }
                return done("nickname=" + a.nickname + "\ncoin=" + a.coins + "\ndiscount=" + a.discount);
            }
            case 5:
            case 4: {
                Account a = login(request);
                if (a == null) {
                    return refused("昵称或密码错误");
                }
                int price = toInt(request.get("price"), -1);
                if (price < 0) {
                    return refused("价格错误");
                }
                int cost = price * a.discount / 100;
                String product = request.get("product");
                if (cmd == 5) {
                    return done("购买" + product + "需" + cost + "逍遥币（原价" + price + "，折扣" + a.discount
                            + "%），余额" + a.coins + "逍遥币，确定支付吗？");
                }
                if (a.coins < cost) {
                    return refused("逍遥币不足：需要" + cost + "，余额" + a.coins);
                }
                a.coins -= cost;
                return done("支付成功：" + product + "，扣除" + cost + "逍遥币，余额" + a.coins + "逍遥币");
            }
            default:
                return refused("未知请求");
        }
    }

    private Account login(Map<String, String> request) {
        Account a = accounts.get(request.get("nickname"));
        if (a == null || !a.password.equals(request.get("password"))) {
            return null;
        }
        return a;
    }

    private String[] upload(String name, String scoreText) {
        long score;
        try {
            score = Long.parseLong(scoreText);
        } catch (RuntimeException e) {
            return refused("积分无效");
        }
        if (name == null || name.length() == 0 || score < 0) {
            return refused("积分无效");
        }
        Long best = scores.get(name);
        if (best == null || score > best) {
            scores.put(name, score);
            ranking.remove(name);
            int at = 0;
            // after every score that is at least as high: the earlier one keeps the higher place
            while (at < ranking.size() && scores.get(ranking.get(at)) >= score) {
                at++;
            }
            ranking.add(at, name);
        }
        return done("上传成功：" + score + "分，当前排名第" + (ranking.indexOf(name) + 1) + "名");
    }

    private String[] rankList(String name) {
        StringBuilder sb = new StringBuilder();
        sb.append("me=").append(ranking.indexOf(name) + 1).append("\nrank:\n");
        for (int i = 0; i < ranking.size() && i < RANK_ROWS; i++) {
            String player = ranking.get(i);
            sb.append(i + 1).append('\t').append(player).append("\t0\t").append(scores.get(player)).append('\n');
        }
        sb.append("rankEnd");
        return done(sb.toString());
    }

    private static String[] done(String message) {
        return new String[] {"1", message};
    }

    private static String[] refused(String message) {
        return new String[] {"0", message};
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> map = new HashMap<String, String>();
        for (String line : body.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return map;
    }

    private static int toInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), "UTF-8");
    }
}
