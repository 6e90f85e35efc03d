/*
 * Runs the program end to end against the stub reader and a loopback HTTP server. The stub
 * reader's sensor is a temporary folder of image files, one per test, and the server serves the
 * reference image for key 123, finger 2. Each test starts the program through Fingerprint.main or
 * through a Util built and shown as start() does. It then polls with await until the result file
 * or the dialog messages recorded by Dialogs show the outcome. Set-up clears the messages, deletes
 * the result file and points grfinger.sensor at the folder; tear-down finalizes the SDK and waits
 * for the reader thread to end.
 */
package fingerprint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.griaule.grfingerjava.GrFingerJava;
import com.griaule.grfingerjava.GrFingerJavaException;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import view.mainPanel;

/** One test a job, through Fingerprint.main or Util as main starts it, with the stand-in reader. */
class FingerprintTest {

    /**
     * Deleted before each test, so an old verdict never satisfies await.
     */
    private static final File RESULT = new File("C:\\fingerprint\\temp\\matchresult.txt");
    private static final String VERIFICATION = "La verificación iniciara al cerrar este díalogo.";
    private static final String UNKNOWN = "El usuario no existe.";

    /**
     * The stub uses the folder's name as the sensor id and takes its images in name order;
     * blank.png sorts before finger-a-1.png.
     */
    @TempDir
    Path sensor;
    private HttpServer server;
    private String url;
    /**
     * Written by the test thread and read by the server's handler thread.
     */
    private volatile byte[] served;
    private Util util;

    @BeforeEach
    void startServer() throws IOException {
        Dialogs.messages.clear();
        RESULT.delete();
        System.setProperty("grfinger.sensor", sensor.toString());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // start() passes key 123 and finger 2, so the _CLAVE_ and _DEDO_ placeholders in url are
        // expected to become this path.
        server.createContext("/123/2.bmp", exchange -> {
            exchange.sendResponseHeaders(200, served.length);
            exchange.getResponseBody().write(served);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/_CLAVE_/_DEDO_.bmp";
    }

    @AfterEach
    void stopServer() throws InterruptedException {
        finalizeSdk();
        server.stop(0);
    }

    private void finalizeSdk() throws InterruptedException {
        if (util != null) {
            util.finalizeSDK();
        }
        // The reader's thread ends once finalized, so no dialog of this test reaches the next one.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The thread name is the one the stub's initializeCapture gives its reader thread.
            if (thread.getName().equals("grfinger-sensor")) {
                thread.join(10000);
                assertFalse(thread.isAlive(), "El lector sigue activo");
            }
        }
    }

    @Test
    void startWithoutThreeArgumentsDeletesOldResultAndFails() throws IOException {
        // A stale "true" proves that main removes the old verdict even when it refuses to run.
        Files.writeString(RESULT.toPath(), "true");
        Fingerprint.main(new String[] {url, "123"});
        assertFalse(RESULT.exists());
        assertEquals(List.of("No se puede ejecutar la aplicación, faltan parámetros."), Dialogs.messages);
    }

    @Test
    void captureShowsSensorAndAsksAgainForLowQuality() throws Exception {
        // The image is all black, so its mean and deviation are both 0, below 25, which gives stub
        // quality 0. It is the first finger, so it draws the low-quality message before finger-a-1
        // passes.
        ImageIO.write(new BufferedImage(256, 320, BufferedImage.TYPE_BYTE_GRAY), "png", sensor.resolve("blank.png").toFile());
        served = image("finger-a-2.png");
        start("finger-a-1.png");
        await(() -> window() != null);
        await(() -> Dialogs.messages.contains(VERIFICATION));
        assertEquals(List.of("La calidad de la huella no es optima, intente nuevamente.", VERIFICATION),
                List.copyOf(Dialogs.messages));
    }

    @Test
    void verificationWritesTrueForSameFingerAndFalseForAnother() throws Exception {
        served = image("finger-a-2.png");
        start("finger-a-1.png");
        await(() -> !result().isEmpty());
        assertEquals("true", result());

        // The folder still holds finger-a-1.png, so start() with no images captures it again, now
        // against finger b.
        finalizeSdk();
        RESULT.delete();
        served = image("finger-b-1.png");
        start();
        await(() -> !result().isEmpty());
        assertEquals("false", result());
    }

    @Test
    void unknownMedicRestartsCaptureWithNextImage() throws Exception {
        // These bytes are no image. Each of the two fingers yields the verification prompt and
        // then the unknown-user message, four in all.
        served = "no existe".getBytes();
        start("finger-a-1.png", "finger-a-2.png");
        await(() -> Dialogs.messages.size() == 4);
        assertEquals(List.of(VERIFICATION, UNKNOWN, VERIFICATION, UNKNOWN), Dialogs.messages);
    }

    @Test
    void unreachableServerWritesTheError() throws Exception {
        // The port is free again once the socket closes, so the connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            url = "http://127.0.0.1:" + closed.getLocalPort() + "/_CLAVE_/_DEDO_.bmp";
        }
        start("finger-a-1.png");
        await(() -> !result().isEmpty());
        assertTrue(Dialogs.messages.contains("No fue posible conectarse con el servidor de imagenes."));
        assertFalse(List.of("true", "false").contains(result()));
    }

    @Test
    void closingTheWindowFinalizesTheSdk() throws Exception {
        served = image("finger-a-2.png");
        // The second image waits on the still plugged sensor, since capture stops for verification.
        start("finger-a-1.png", "finger-a-2.png");
        await(() -> !result().isEmpty());
        mainPanel window = window();
        window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
        // The stub's startCapture throws when no reader is left, so the throw shows that the close
        // finalized it.
        String id = sensor.getFileName().toString();
        assertThrows(GrFingerJavaException.class, () -> GrFingerJava.startCapture(id, util, util));
    }

    private void start(String... images) throws Exception {
        for (String image : images) {
            // Written before Util starts, because the stub lists the folder only once, when its
            // reader thread runs.
            Files.write(sensor.resolve(image), image(image));
        }
        util = new Util(url, "123", "2");
        util.initView();
    }

    private byte[] image(String name) throws IOException {
        return getClass().getResourceAsStream("/" + name).readAllBytes();
    }

    private static String result() {
        try {
            return Files.readString(RESULT.toPath()).trim();
        } catch (IOException e) {
            // An absent or unreadable file reads as empty, so await keeps polling until the
            // program writes it.
            return "";
        }
    }

    private mainPanel window() {
        for (Frame frame : Frame.getFrames()) {
            // Matching the label to this test's folder skips windows left by other tests and waits
            // until setLabels has run.
            if (frame instanceof mainPanel && shows(frame, "Sensor: " + sensor.getFileName())) {
                return (mainPanel) frame;
            }
        }
        return null;
    }

    private static boolean shows(Container container, String text) {
        for (Component child : container.getComponents()) {
            // Labels are compared by exact text; every other container is searched recursively.
            if (child instanceof JLabel ? text.equals(((JLabel) child).getText())
                    : child instanceof Container && shows((Container) child, text)) {
                return true;
            }
        }
        return false;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms and fails after 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "Tiempo agotado");
            Thread.sleep(50);
        }
    }
}
