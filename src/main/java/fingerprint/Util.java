/*
 * Runs one fingerprint check. The constructor fills in the server path, and initView shows the
 * mainPanel and starts the SDK, whose callbacks then drive capture. A sensor plug starts capture,
 * and each acquired image is turned into a template and scored; only a quality of 2 lets the next
 * finger lift call validate. validate downloads the reference image, compares it with the captured
 * print and writes true or false to matchresult.txt, while writeErrorFile writes error text to
 * that same file. The fields idSensor, fingerprintImage, QA and matchingContext carry state
 * between these callbacks.
 */
package fingerprint;

import com.griaule.grfingerjava.FingerprintImage;
import com.griaule.grfingerjava.GrFingerJava;
import com.griaule.grfingerjava.GrFingerJavaException;
import com.griaule.grfingerjava.IFingerEventListener;
import com.griaule.grfingerjava.IImageEventListener;
import com.griaule.grfingerjava.IStatusEventListener;
import com.griaule.grfingerjava.MatchingContext;
import com.griaule.grfingerjava.Template;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import view.mainPanel;

public class Util implements IFingerEventListener,
        IImageEventListener,
        IStatusEventListener {

    private URL url;
    private String idSensor;
    private FingerprintImage fingerprintImage;
    private mainPanel fingerPanel;
    /**
     * Static, so the panel built in onImageAcquired is shared across instances; validate reuses it
     * to clear the drawn image.
     */
    private static JPanel fingerPanelImage;
    /**
     * Server path with both placeholders already replaced; set by the constructor and read by
     * validate.
     */
    private static String WSPath;
    /**
     * Quality of the last extracted template; onFingerUp validates only when it equals 2.
     */
    private static int QA;

    /**
     * The parameter is rewritten for _CLAVE_ first, and then the version with _DEDO_ also replaced
     * is stored in the static field; for example, .../_CLAVE_/_DEDO_ with 15 and 3 gives .../15/3.
     */
    public Util(String WSPath, String iNoMedico, String iNoDedo) {
        WSPath = WSPath.replace("_CLAVE_", iNoMedico);
        this.WSPath = WSPath.replace("_DEDO_", iNoDedo);
    }

    /**
     * Must run before any SDK event, because every callback uses fingerPanel, which is created
     * here before initGriaule registers this object.
     */
    public void initView() {
        fingerPanel = new mainPanel(this);
        fingerPanel.setVisible(true);

        //the initialization of the griaule sdk
        initGriaule();
    }

    /**
     * Starts capture on the sensor recorded by onSensorPlug, with this object receiving both
     * finger and image events; a failure goes to writeErrorFile, which also closes the panel.
     */
    public void initCapture() {
        try {
            GrFingerJava.startCapture(idSensor, this, this);
        } catch (GrFingerJavaException ex) {
            ex.printStackTrace();
            writeErrorFile(ex.getMessage());
        }
    }

    //Initialize the griaule objects
    private void initGriaule() {
        try {
            // Created before initializeCapture so the context already exists when image callbacks
            // start extracting templates.
            matchingContext = new MatchingContext();
            GrFingerJava.initializeCapture(this);
        } catch (Exception ex) {
            writeErrorFile(ex.getMessage());
        }
    }

    public void onFingerDown(String sensorId) {
    }

    public void onFingerUp(String sensorId) {
        try {
            // When the finger is drawn out of the sensor stop capture
            // and validate the fingerprint image.
            if (fingerprintImage != null && QA == 2) {
                // Capture is stopped for every sensor except the one named "Cros".
                if (!idSensor.equals("Cros")) {
                    GrFingerJava.stopCapture(idSensor);
                }
                validate();
            }
        } catch (Exception ex) {
            writeErrorFile(ex.getMessage());
        }
    }

    /**
     * Runs for each captured frame: stores it, wraps it in a panel that paints it scaled to the
     * inner area, then extracts a template and records its quality in QA.
     */
    public void onImageAcquired(String sensorId, FingerprintImage image) {
        //draw the initial fingerprint image
        this.fingerprintImage = image;
        fingerPanelImage = new JPanel() {
            public void paintComponent(Graphics g) {
                Insets insets = getInsets();
                int transx = insets.left;
                int transy = insets.top;
                int width = getWidth() - getInsets().right - getInsets().left;
                int heigth = getHeight() - getInsets().bottom - getInsets().top;
                g.drawImage(fingerprintImage, transx, transy, width, heigth, null);
            }
        };
        fingerPanel.drawImage(fingerPanelImage, image);
        try {
            template = matchingContext.extract(fingerprintImage);
            this.QA = template.getQuality();
            // Any quality other than 2 clears the shown image and waits for another capture;
            // quality 2 shows the biometric overlay from a fresh extraction and hides the view
            // until the finger lift runs validate.
            if (template.getQuality() != 2) {
                JOptionPane.showMessageDialog(null, "La calidad de la huella no es optima, intente nuevamente.", "Error", JOptionPane.ERROR_MESSAGE);
                fingerPanel.drawImage(fingerPanelImage, null);
            } else {
                fingerPanel.drawImage(fingerPanelImage, GrFingerJava.getBiometricImage(matchingContext.extract(image), image));
                JOptionPane.showMessageDialog(null, "La verificación iniciara al cerrar este díalogo.", "Validación", JOptionPane.INFORMATION_MESSAGE);
                fingerPanel.setVisible(false);
            }
        } catch (GrFingerJavaException ex) {
            JOptionPane.showMessageDialog(null, "Ocurrio un error durante la extraccion del template.", "Alerta", JOptionPane.WARNING_MESSAGE);
            writeErrorFile(ex.getMessage());
        }
    }

    /**
     * The sensor id is shown on the labels and kept in idSensor for later stop and restart calls,
     * and capture starts at once.
     */
    public void onSensorPlug(String idSensor) {
        try {
            fingerPanel.setLabels(idSensor);
            this.idSensor = idSensor;
            initCapture();
        } catch (Exception ex) {
            writeErrorFile(ex.getMessage());
        }
    }

    public void onSensorUnplug(String sensorId) {
        try {
            // Stops the sensor stored at plug time, not the id passed in.
            GrFingerJava.stopCapture(idSensor);
        } catch (Exception ex) {
            writeErrorFile(ex.getMessage());
        }
    }

    /**
     * Destroys the matching context before finalizing capture; errors are only logged, not written
     * to the result file.
     */
    public void finalizeSDK() {
        try {
            matchingContext.destroy();
            GrFingerJava.finalizeCapture();
        } catch (GrFingerJavaException ex) {
            Logger.getLogger(Util.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Downloads the reference image for the configured user and finger into external.bmp, compares
     * it with the captured print, and leaves the outcome in matchresult.txt.
     */
    private void validate() {
        boolean result;
        InputStream is = null;
        FileOutputStream fos = null;
        File externalImg;
        File matchresult;

        try {
            //connect with the server
            url = new URL(WSPath);
            URLConnection urlCon = url.openConnection();
            is = urlCon.getInputStream();
            fos = new FileOutputStream("C:\\fingerprint\\temp\\external.bmp");

            //download the external image from the server
            byte[] array = new byte[1000]; // buffer temporal de lectura.
            // read returns -1 at the end of the stream, which ends the loop; each pass writes only
            // the i bytes actually read.
            for (int i = is.read(array); i > 0; i = is.read(array)) {
                fos.write(array, 0, i);
            }

            //get the downloaded image in bmp fortmat
            BufferedImage image = null;
            // open image 
            image = ImageIO.read(new File("C:\\fingerprint\\temp\\external.bmp"));
            //if the external image exist
            if (image != null) {
                // The decoded image is written back over the same file, then both images are
                // turned into templates and compared.
                ImageIO.write(image, "bmp", new File("C:\\fingerprint\\temp\\external.bmp"));
                // verify match
                result = matchingContext.verify(matchingContext.extract(fingerprintImage), matchingContext.extract(new FingerprintImage(image, 500)));
                // Here the file holds only true or false; writeErrorFile puts error text in the
                // same file.
                FileWriter fw = new FileWriter("C:\\fingerprint\\temp\\matchresult.txt");
                PrintWriter pw = new PrintWriter(fw);
                pw.println(result);
                pw.close();
                fw.close();
                fingerPanel.dispose();
            } else {
                // A null image means the download could not be decoded. That counts as an unknown
                // user: the view shows again, and capture restarts except on "Cros".
                JOptionPane.showMessageDialog(null, "El usuario no existe.", "Alerta", JOptionPane.WARNING_MESSAGE);
                fingerPanel.drawImage(fingerPanelImage, null);
                fingerPanel.setVisible(true);
                if(!idSensor.equals("Cros")){
                    initCapture();
                }
                fos.close();
            }

        } catch (IOException excepcion) {
            // Connection, download and file errors all end in writeErrorFile, which closes the
            // panel.
            JOptionPane.showMessageDialog(null, "No fue posible conectarse con el servidor de imagenes.", "Alerta", JOptionPane.WARNING_MESSAGE);
            writeErrorFile(excepcion.getMessage());
        } catch (GrFingerJavaException ex) {
            JOptionPane.showMessageDialog(null, "Ocurrio un error durante la validación de la huella.", "Alerta", JOptionPane.WARNING_MESSAGE);
            writeErrorFile(ex.getMessage());
        } finally {
            try {

                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
                // external.bmp is deleted at once, while matchresult.txt is only marked for
                // deletion at JVM exit, so it stays readable while the process runs.
                externalImg = new File("C:\\fingerprint\\temp\\external.bmp");
                matchresult = new File("C:\\fingerprint\\temp\\matchresult.txt");
                if (externalImg != null) {
                    externalImg.delete();
                }
                if (matchresult != null) {
                    matchresult.deleteOnExit();
                }
            } catch (IOException e) {
                writeErrorFile(e.getMessage());
            }
        }
    }

    /**
     * Overwrites matchresult.txt with the message, tells the user and stops capture on the stored
     * sensor; the finally block disposes the panel even if writing fails.
     */
    public void writeErrorFile(String errorMsg) {
        FileWriter fw = null;
        File matchresult;
        try {
            System.out.println(">>Escribiendo la causa del error en el archivo.");
            fw = new FileWriter("C:\\fingerprint\\temp\\matchresult.txt");
            PrintWriter pw = new PrintWriter(fw);
            pw.println(errorMsg);
            pw.close();
            JOptionPane.showMessageDialog(null, "Ocurrio un error en la aplicación, consulte a su area de sistemas.", "Error", JOptionPane.ERROR_MESSAGE);
            GrFingerJava.stopCapture(idSensor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.out.println(">>Cerrando el Panel.");
            fingerPanel.dispose();
            try {
                if (fw != null) {
                    fw.close();
                }
                matchresult = new File("C:\\fingerprint\\temp\\matchresult.txt");
                if (matchresult != null) {
                    matchresult.deleteOnExit();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Template of the last acquired image; its quality decides whether validation may run.
     */
    private Template template;
    /**
     * Used for extraction in onImageAcquired and for verification in validate, and released by
     * finalizeSDK.
     */
    private MatchingContext matchingContext;
}
