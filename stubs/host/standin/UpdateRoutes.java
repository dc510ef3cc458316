/*
 * Stand-in for the APK download mirrors (DownloadManager's mirror-a/b/c.example and
 * 203.0.113.40:9291): serves the package files in stubs/host/data/update by name, on any mirror host,
 * honouring a "Range: bytes=N-" request as a resumed download does.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

public class UpdateRoutes implements StandInServer.Route {
    private static final File FILES = new File(StandInServer.DATA, "update");

    @Override
    public boolean serve(HttpExchange ex, String host, String path, Map<String, String> query, byte[] body)
            throws IOException {
        File file = new File(FILES, path.substring(path.lastIndexOf('/') + 1));
        if (!path.startsWith("/apk/") || !file.isFile()) {
            return false;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
        if (from > 0 && from < data.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.sendResponseHeaders(206, data.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(Arrays.copyOfRange(data, from, data.length));
            }
        } else {
            StandInServer.send(ex, 200, "application/vnd.android.package-archive", data);
        }
        return true;
    }
}
