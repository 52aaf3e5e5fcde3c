// A stand-in for the applet viewer: no applet host is served here, so this does the host's part
// and nothing more. It puts a QIF2CSVapplet in a frame, hands it the inpFile parameter (the first
// argument), calls init() and shows the frame.
//
//   java -cp target/qif2csv-jar-with-dependencies.jar examples/AppletHost.java http://host/Bank.qif

import com.cybemex.qif2csv.QIF2CSVapplet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

import javax.swing.JFrame;

public class AppletHost {

	public static void main(final String[] args) {
		QIF2CSVapplet applet = new QIF2CSVapplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return null; }
			public URL getCodeBase() { return null; }
			public String getParameter(String name) { return "inpFile".equals(name) && args.length > 0 ? args[0] : null; }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		applet.init();

		JFrame frame = new JFrame("QIF2CSV applet");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(applet);
		frame.pack();
		frame.setVisible(true);
	}
}
