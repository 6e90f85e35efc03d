package fingerprint;

import java.io.File;

import javax.swing.JOptionPane;

/**
 * The application is executed with the following parameters:
 * arg[0]String path; //URL of the image server, with the _CLAVE_ and _DEDO_ placeholders
 * arg[1]String iNoMedico; //medic number
 * arg[2]String iNoDedo; //finger number
 */
public class Fingerprint {

    public static void main(String[] args) {
        File file;
        try {
            // The result file is removed first, so any matchresult.txt found later was written by
            // this run.
            file = new File("C:\\fingerprint\\temp\\matchresult.txt");
            //Delete the previous result file
            if (file != null) {
                System.out.println(">>Eliminando el archivo martchresult.txt.");
                file.delete();
            }
        } catch (Exception e) {
        }

        //if all three parameters were given
        if (args.length == 3) {
            // Any exception from building Util or opening the view is reported as a bad parameter.
            try {
                String path = args[0];
                String iNoMedico = args[1];
                String iNoDedo = args[2];
                Util util = new Util(path, iNoMedico, iNoDedo);
                util.initView();

            } catch (Exception e) {
                JOptionPane.showMessageDialog(null, "No se puede ejecutar la aplicación, Uno o mas parámetros es incorrecto.", "Error", JOptionPane.ERROR_MESSAGE);

            }
        } else {
            // Runs for any argument count other than exactly three.
            JOptionPane.showMessageDialog(null, "No se puede ejecutar la aplicación, faltan parámetros.", "Error", JOptionPane.ERROR_MESSAGE);

        }
    }
}
