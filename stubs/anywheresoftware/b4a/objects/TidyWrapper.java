// Stand-in for the B4A JTidy library's TidyWrapper: JTidy turns an HTML page into well-formed XHTML
// (no doctype, numeric entities, UTF-8) written to a file that SaxParser can read.
package anywheresoftware.b4a.objects;

import org.w3c.tidy.Tidy;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

public class TidyWrapper {
    private Tidy tidy;

    public void Initialize() {
        tidy = new Tidy();
        tidy.setQuiet(true);
        tidy.setShowWarnings(false);
        tidy.setShowErrors(0);
        tidy.setErrout(new PrintWriter(Writer.nullWriter()));
        tidy.setXHTML(true);
        tidy.setDocType("omit");
        tidy.setNumEntities(true);
        tidy.setInputEncoding("UTF-8");
        tidy.setOutputEncoding("UTF-8");
        tidy.setWraplen(0);
        tidy.setTidyMark(false);
        tidy.setForceOutput(true);
    }

    public void Parse(InputStream in, String dir, String fileName) throws Exception {
        try (OutputStream out = new FileOutputStream(new java.io.File(dir, fileName))) {
            tidy.parse(in, out);
        }
    }
}
