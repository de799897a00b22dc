// Stand-in for the app's music server, which can't be had here. It listens on this machine's
// loopback at the port of the app's server_url and answers from songs.tsv beside it
// (category id, song id, title, file in songs/):
//   api.php?cat_id=...       the songs of that category
//   api_search.php?q=...     the songs whose title holds q, case aside
//   songs/<file>             that song's bytes, with a Content-Length
// Start it from the project's root: java stubs/server/MusicServer.java [port, default 18081]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class MusicServer
{
    static final Path DIR = Paths.get("stubs", "server");

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api.php", exchange -> {
            String category = query(exchange).get("cat_id");
            send(exchange, 200, songs(song -> song[0].equals(category)));
        });
        server.createContext("/api_search.php", exchange -> {
            String title = query(exchange).getOrDefault("q", "").toLowerCase();
            send(exchange, 200, songs(song -> song[2].toLowerCase().contains(title)));
        });
        server.createContext("/songs/", exchange -> {
            Path file = DIR.resolve("songs").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
            if (Files.isRegularFile(file))
                send(exchange, 200, Files.readAllBytes(file));
            else
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        System.out.println("Music server stand-in on http://localhost:" + port + "/");
    }

    static Map<String, String> query(HttpExchange exchange)
    {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&"))
        {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        System.out.println(exchange.getRequestURI() + " " + params + " Referer: " + exchange.getRequestHeaders().getFirst("Referer"));
        return params;
    }

    /** {"songs":[{"id":1,"title":"...","url":"songs/<file>"}, ...]} of the rows that match. */
    static byte[] songs(Predicate<String[]> match) throws IOException
    {
        StringBuilder json = new StringBuilder("{\"songs\":[");
        List<String> rows = Files.readAllLines(DIR.resolve("songs.tsv"), StandardCharsets.UTF_8);
        for (String row : rows)
        {
            String[] song = row.split("\t");
            if (song.length < 4 || !match.test(song))
                continue;
            if (json.charAt(json.length() - 1) == '}')
                json.append(',');
            json.append("{\"id\":").append(Integer.parseInt(song[1]))
                    .append(",\"title\":\"").append(song[2].replace("\\", "\\\\").replace("\"", "\\\""))
                    .append("\",\"url\":\"songs/").append(song[3]).append("\"}");
        }
        return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException
    {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }
}
