/*
 * Panel that paints a fixed BufferedImage stretched to fill the area inside its insets, printing
 * its size on every paint.
 */
package view;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class bufferedPanel extends JPanel {

    BufferedImage image;

    public bufferedPanel(BufferedImage img) {
        super();
        image = img;
        repaint();
    }

    /**
     * Overrides paint rather than paintComponent; calling super.paintComponent first clears the
     * background before the image is drawn.
     */
    @Override
    public void paint(Graphics g) {
        super.paintComponent(g);
        System.out.println("Width : " + getWidth() + " ::: Heigth : " + getHeight());
        Insets insets = getInsets();
        int transx = insets.left;
        int transy = insets.top;
        int width = getWidth() - getInsets().right - getInsets().left;
        int heigth = getHeight() - getInsets().bottom - getInsets().top;
        g.drawImage(image, transx, transy, width, heigth, this);
    }
}
