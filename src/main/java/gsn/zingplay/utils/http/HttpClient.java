/*
 * Builds a multipart/form-data POST by hand over one HttpURLConnection. Calls must come in order:
 * connectForMultipart opens the connection and its output stream, then any number of addFormPart
 * and addFilePart calls write parts, then finishMultipart writes the closing boundary. Last,
 * getResponse reads the whole body as UTF-8 and disconnects.
 */
package gsn.zingplay.utils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts multipart form data to a URL and reads the answer.
 */
public class HttpClient {

    private static final String CRLF = "\r\n";

    private final String url;
    /**
     * The boundary is dashes plus the creation time in hex. Each part opens with -- and the
     * boundary, and the body closes with -- and the boundary followed by --.
     */
    private final String boundary = "----" + Long.toHexString(System.currentTimeMillis());
    private HttpURLConnection con;
    private OutputStream os;

    public HttpClient(String url) {
        this.url = url;
    }

    public void connectForMultipart() throws IOException {
        con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod("POST");
        con.setDoInput(true);
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        con.connect();
        os = con.getOutputStream();
    }

    public void addFormPart(String paramName, String value) throws IOException {
        writePartHeader("name=\"" + paramName + "\"");
        // Each part's content ends with CRLF so the next boundary starts on its own line.
        write(value + CRLF);
    }

    public void addFilePart(String paramName, String fileName, byte[] data) throws IOException {
        writePartHeader("name=\"" + paramName + "\"; filename=\"" + fileName + "\"" + CRLF
                + "Content-Type: application/octet-stream");
        os.write(data);
        write(CRLF);
    }

    public void finishMultipart() throws IOException {
        write("--" + boundary + "--" + CRLF);
    }

    public String getResponse() throws IOException {
        InputStream is = con.getInputStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int read;
        while ((read = is.read(b)) != -1) {
            buffer.write(b, 0, read);
        }
        con.disconnect();
        return buffer.toString("UTF-8");
    }

    private void writePartHeader(String disposition) throws IOException {
        write("--" + boundary + CRLF + "Content-Disposition: form-data; " + disposition + CRLF + CRLF);
    }

    private void write(String s) throws IOException {
        os.write(s.getBytes("UTF-8"));
    }
}
