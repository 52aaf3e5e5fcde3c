// Converts one file with the library's readers and writers, and writes <name>.<type> beside it.
// The product is <input type>2<output type>, and its title comes from QTInit, so without a
// licence it runs as the trial.
//
//   java -cp target/qif2csv-jar-with-dependencies.jar examples/Convert.java Statement.qfx QIF

import com.cybemex.conv.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class Convert {

	public static void main(String[] args) throws Exception {
		File in = new File(args[0]);
		String name = in.getName();
		String itype = name.substring(name.lastIndexOf('.') + 1).toUpperCase();
		String otype = args[1].toUpperCase();
		String title = new QTInit(itype + "2" + otype).get();
		File out = new File(in.getAbsoluteFile().getParentFile(), name.substring(0, name.lastIndexOf('.') + 1) + otype.toLowerCase());

		FileInputStream idata = new FileInputStream(in);
		QTReader reader;
		if (itype.equals("QIF")) reader = new QIFReader(idata, in.length(), title);
		else if (itype.equals("CSV")) reader = new CSVReader(idata, in.length(), title, new ArrayList<StockSymbol>());
		else if (itype.equals("QXF")) reader = new QXFReader(idata, in.length(), title);
		else reader = new OFXReader(idata, in.length(), title);

		FileOutputStream odata = new FileOutputStream(out);
		QTWriter writer;
		if (otype.equals("CSV")) writer = new CSVWriter(title, odata);
		else if (otype.equals("QIF")) writer = new QIFWriter(title, odata, null, name);
		else if (otype.equals("QXF")) writer = new QXFWriter(title, odata, null, name);
		else writer = new OFXWriter(title, odata, null, null, null, name, !otype.equals("OFX"), new ArrayList<StockSymbol>());

		QTStatusText status = new QTStatusText() {
			public void append(String str) { System.out.print(str); }
			public int getLength() { return 0; }
			public void setCaretPosition(int length) { }
			public void setCaretPositionEnd() { }
			public void block(boolean block) { }
		};
		reader.Convert(writer, null, status);
		writer.closeOutput(null);
		idata.close();
		System.out.println("Wrote " + out);
	}
}
