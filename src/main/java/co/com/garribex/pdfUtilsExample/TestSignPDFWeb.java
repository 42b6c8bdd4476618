/*
 * Signs PDFs in two passes: hashes are taken from the documents, each hash is signed separately,
 * and the signed hashes are joined back into the PDFs. main runs getHashes, then signHashes on its
 * result, then joinPDF. getHashes fills the static listHashDocuments, and main passes that same
 * list to joinPDF, so getHashes must run first. Exceptions are printed and not rethrown.
 */
package co.com.garribex.pdfUtilsExample;

import co.com.garribex.PDFUtils.exception.SignException;
import co.com.garribex.PDFUtils.utils.PDFDigitalHashCopiCamilo;
import co.com.garribex.PDFUtils.utils.PDFDigitalHashDocument;
import co.com.garribex.PDFUtils.utils.PDFDigitalSignUtils;
import co.com.garribex.PDFUtils.utils.PDFDigitalSignedDocument;
import co.com.garribex.toSignObject.exception.ToSignObjectException;
import co.com.garribex.toSignObject.model.Sign;

import java.util.LinkedList;

import java.util.Base64;

public class TestSignPDFWeb {
    /**
     * Stays null until getHashes assigns it, so joinPDF receives null if main's order changes.
     */
    static LinkedList<PDFDigitalHashDocument> listHashDocuments;

    public static void main(String[] args) {
            TestSignPDFWeb testWeb = new TestSignPDFWeb();

            String HashesSigned = "";

            try {
                    // getHashes runs inside this call, so listHashDocuments is filled before the
                    // next line reads it.
                    HashesSigned = testWeb.signHashes(testWeb.getHashes());
                    testWeb.joinPDF(listHashDocuments, HashesSigned);
            } catch (SignException e) {
                    e.printStackTrace();
            } catch (Exception e) {
                    e.printStackTrace();
            }
    }

    public String getHashes() throws SignException,Exception{
            listHashDocuments = new LinkedList<PDFDigitalHashDocument>();

            // If the check fails, nothing is added and the hashing step receives an empty list.
            if (PDFDigitalHashCopiCamilo.isAGoodPdf(PDFDigitalSignUtils
                            .getBytesFromFile("C:/inetpub/wwwroot/activex/hello.pdf"))) {
                    listHashDocuments.add(new PDFDigitalHashDocument("9842",
                                    PDFDigitalSignUtils
                                                    .getBytesFromFile("C:/inetpub/wwwroot/activex/hello.pdf"),
                                    null, "Cierre", "Medellin"));
            }

            return PDFDigitalHashCopiCamilo.getHashes(listHashDocuments);
    }

    public void joinPDF(LinkedList<PDFDigitalHashDocument> listHashDocuments,
                    String hashesFirmados) {
            // Only the reference is copied, so both names point to the same list.
            LinkedList<PDFDigitalHashDocument> listHashDocumentsUno = listHashDocuments;

            LinkedList<PDFDigitalSignedDocument> listaDeDocumentos = null;
            try {
                    // If joining throws, the method returns and writes no files.
                    listaDeDocumentos = PDFDigitalHashCopiCamilo.joinPDF(
                                    listHashDocumentsUno, hashesFirmados, false, "");
            } catch (Exception e) {
                    e.printStackTrace();
                    return;
            }

            // Output i is taken from position i in the joined list.
            for (int i = 0; i < listHashDocumentsUno.size(); i++) {
                    // Example: i = 0 writes hello_hashedcapi0.pdf.
                    String saveTo = "d:/pdfFirmado/hello_hashedcapi" + i + ".pdf";
                    try {
                            // A failed write is printed and the loop goes on with the next
                            // document.
                            PDFDigitalSignUtils.createFileFromBytes(saveTo,
                                            listaDeDocumentos.get(i).getDocumentSigned());
                    } catch (SignException e) {
                            e.printStackTrace();
                    }

            }
    }

    public String signHashes(String hashes) throws ToSignObjectException {
            String hasehesSigned = "";
            // Los hashes vienen separados por '%'
            String[] listaHashes = hashes
                            .split("%");

            // Example: "a%b" gives "sig(a)%sig(b)%", with a trailing '%'. split drops trailing
            // empty strings, so "a%b%" gives the same result. "" still yields one element and is
            // signed once.
            for (int i = 0; i < listaHashes.length; i++) {
                    hasehesSigned += this.firmarString(listaHashes[i])
                                    + "%";
            }

            return hasehesSigned;
    }

    public String firmarString(String s) throws ToSignObjectException {

            // A new Sign object is built for each hash, so the certificate file is read once per
            // hash.
            Sign signObject = new Sign("d:/certificado_z49DRX3b.p12", "<CERTIFICATE_PASSWORD>", s,
                            true);

            // The signature bytes are Base64-encoded. The basic encoder writes no line
            // breaks, so trim() leaves the encoding as it is.
            return Base64.getEncoder().encodeToString(signObject.signData()).trim();
    }
}
