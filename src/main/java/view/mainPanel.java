package view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import fingerprint.Util;

/**
 * The window of the verification: the plugged sensor and the captured fingerprint image.
 */
public class mainPanel extends JFrame {

    private final JLabel sensorLabel = new JLabel("Sensor: esperando lector de huellas...");
    private final JPanel imagePanel = new JPanel(new BorderLayout());

    public mainPanel(final Util util) {
        super("Verificación de huella");
        // Closing the window is the only place where the SDK is finalized.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                util.finalizeSDK();
                dispose();
            }
        });
        imagePanel.setPreferredSize(new Dimension(256, 320));
        add(sensorLabel, BorderLayout.NORTH);
        add(imagePanel, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(null);
    }

    public void setLabels(String idSensor) {
        SwingUtilities.invokeLater(() -> sensorLabel.setText("Sensor: " + idSensor));
    }

    /**
     * Shows the image stretched over the image area; a null image leaves the area empty. The
     * image is drawn by a bufferedPanel, not by the panel handed in.
     */
    public void drawImage(JPanel panel, BufferedImage image) {
        SwingUtilities.invokeLater(() -> {
            imagePanel.removeAll();
            if (image != null) {
                imagePanel.add(new bufferedPanel(image));
            }
            imagePanel.revalidate();
            imagePanel.repaint();
        });
    }
}
