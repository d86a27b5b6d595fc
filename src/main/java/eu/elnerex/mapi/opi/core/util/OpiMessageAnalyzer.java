/*
 * Inspects terminal XML messages held as strings. Case-insensitive substring checks classify
 * card-service messages and device requests. A regex extracts the E-Journal element as raw text. A
 * DOM parse plus a precompiled XPath reads the first RequestID attribute. The parser and the XPath
 * expression are built once in the constructor and reused on every call, and parse or extraction
 * failures surface as RuntimeException.
 */
package eu.elnerex.mapi.opi.core.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class OpiMessageAnalyzer {

    private DocumentBuilder builder;
    private XPathExpression requestIdXpathExpression;
    private XPath xPath;

    public OpiMessageAnalyzer() {
        initialize();
    }

    /**
     * Any setup failure is wrapped in a RuntimeException, so the constructor itself throws.
     */
    private void initialize() {
        try {
            final DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or DTDs
            builderFactory.setExpandEntityReferences(false);
            // disableFeature ignores a feature the parser does not support, so setup continues
            // with the remaining ones.
            disableFeature(builderFactory, "http://xml.org/sax/features/external-general-entities");
            disableFeature(builderFactory, "http://xml.org/sax/features/external-parameter-entities");
            disableFeature(builderFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
            builder = builderFactory.newDocumentBuilder();
            xPath = XPathFactory.newInstance().newXPath();
            // This expression selects every RequestID attribute anywhere in the document, in
            // document order.
            requestIdXpathExpression = xPath.compile("//@RequestID");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void disableFeature(DocumentBuilderFactory factory, String feature) {
        try {
            factory.setFeature(feature, false);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
    }

    public boolean isCardServiceMessage(String opiXmlMessage) {
        // A null message gives false. The prefix also matches longer element names, for example
        // "<CardServiceResponse".
        return opiXmlMessage != null && opiXmlMessage.toLowerCase().contains("<cardservice");
    }

    public boolean isDeviceRequest(String newTerminalMessage) {
        // The trailing space means only tags followed by a space match, for example
        // "<DeviceRequest RequestID=...".
        return newTerminalMessage.toLowerCase().contains("<devicerequest ");
    }

    public String retrieveEJournalXml(String newTerminalMessage) {
        try {
            // The paired-tag pattern is tried before the self-closing one. Its greedy DOTALL match
            // runs from the first opening tag to the last closing tag, across line breaks.
            Optional<String> fullTag =
                    Stream.of(findByPattern(newTerminalMessage, "<E-Journal>(.*)</E-Journal>"),
                                    findByPattern(newTerminalMessage, "<E-Journal/>"))
                            .filter(Optional::isPresent)
                            .map(Optional::get)
                            .findFirst();

            if (!fullTag.isPresent()) {
                // This exception is caught below and wrapped again, so the caller receives a
                // RuntimeException whose cause is another RuntimeException.
                throw new RuntimeException("No E-Journal element found");
            }

            return fullTag.get();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private Optional<String> findByPattern(String xml, String regex) {
        // The pattern is compiled anew on every call.
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        Matcher matcher = pattern.matcher(xml);

        if (matcher.find()) {
            // group() returns the whole match, tags included.
            return Optional.of(matcher.group());
        }

        return Optional.empty();
    }

    public Optional<String> extractRequestId(String newTerminalMessage) {
        try {
            // The text is encoded as UTF-8 before parsing.
            final Document xmlDocument = builder.parse(new ByteArrayInputStream(newTerminalMessage.getBytes("UTF-8")));
            final NodeList nodeList = (NodeList) requestIdXpathExpression.evaluate(xmlDocument, XPathConstants.NODESET);
            if ((nodeList != null) && (nodeList.getLength() >= 1)) {
                // Only the first matching attribute's value is returned; a message without
                // RequestID yields an empty Optional.
                final String requestIdTag = nodeList.item(0).getNodeValue();
                return Optional.of(requestIdTag);
            }
        } catch(IOException | XPathExpressionException | SAXException e) {
            throw new RuntimeException("Failed to extract requestId from XML message", e);
        }
        return Optional.empty();
    }
}
