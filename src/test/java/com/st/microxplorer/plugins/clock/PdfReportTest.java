/*
 * Writes a report through the host command and opens it with the com.lowagie PdfReader, to check
 * that page 1 both holds and paints a JPEG picture.
 */
package com.st.microxplorer.plugins.clock;

import static com.st.microxplorer.plugins.clock.ClockTestSupport.*;
import static org.junit.Assert.*;

import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.st.microxplorer.maingui.STM32CubeMX;

import java.io.File;

import org.junit.Test;

/** "report <file>" writes the clock chapter with the tree picture. */
public class PdfReportTest {

	@Test(timeout = 60000)
	public void reportHoldsTheClockTreePicture() throws Exception {
		openWithHost();
		File pdf = File.createTempFile("clock", ".pdf");
		pdf.deleteOnExit();
		assertTrue(STM32CubeMX.executeCommand("report " + pdf.getPath()));
		PdfReader reader = new PdfReader(pdf.getPath());
		assertTrue(reader.getNumberOfPages() >= 1);
		// The page's resources dictionary lists its external objects, and a null XObject
		// dictionary means no picture was placed.
		PdfDictionary images = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		assertNotNull("the page holds a picture", images);
		// Only the first XObject is checked, and it must be an image stream.
		PRStream image = (PRStream) PdfReader.getPdfObject(images.get((PdfName) images.getKeys().iterator().next()));
		assertEquals(PdfName.IMAGE, image.get(PdfName.SUBTYPE));
		// DCTDecode is the PDF filter for JPEG-compressed data.
		assertEquals(PdfName.DCTDECODE, image.get(PdfName.FILTER));
		// "Do" is the content operator that paints an XObject, so the picture is drawn and not
		// only stored.
		assertTrue(new String(reader.getPageContent(1), "ISO-8859-1").contains("Do"));
	}
}
