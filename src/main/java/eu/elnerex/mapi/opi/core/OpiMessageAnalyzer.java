/*
 * Inspects OPI XML messages held as strings. A substring check recognizes card service messages
 * without parsing. Three methods parse the message with one shared DocumentBuilder and read the
 * first RequestID or RequestType attribute found anywhere in it, using XPath expressions compiled
 * once at construction. The parsing methods differ on malformed input: extracting the request ID
 * throws a RuntimeException, while the request type lookups fall back to empty or false.
 */
package eu.elnerex.mapi.opi.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Optional;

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

    private XPathExpression requestIdXpathExpression;
    private XPathExpression requestTypeXpathExpression;
    private XPath xPath;
    private DocumentBuilder builder;

    public OpiMessageAnalyzer() {
        initialize();
    }

    /**
     * Any failure building the parser or compiling the expressions becomes an unchecked exception,
     * so construction either yields a fully usable analyzer or fails.
     */
    private void initialize() {
        try{
            DocumentBuilderFactory builderFactory =DocumentBuilderFactory.newInstance();
            // Keep external entities and DTDs from being resolved
            trySetFeature(builderFactory, "http://xml.org/sax/features/external-general-entities", false);
            trySetFeature(builderFactory, "http://xml.org/sax/features/external-parameter-entities", false);
            trySetFeature(builderFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            this.builder = builderFactory.newDocumentBuilder();
            this.xPath = XPathFactory.newInstance().newXPath();
            // The leading // matches the attribute on any element at any depth, so it is found
            // whatever the root element is.
            this.requestIdXpathExpression = xPath.compile("//@RequestID");
            this.requestTypeXpathExpression = xPath.compile("//@RequestType");
        }catch (Exception e){
            throw new RuntimeException(e);
        }

    }

    // Parsers that don't know a feature keep their default behaviour
    private static void trySetFeature(DocumentBuilderFactory factory, String feature, boolean value) {
        try {
            factory.setFeature(feature, value);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
    }

    public boolean isCardServiceMessage(String opiXmlMessage) {
        // This is a case-insensitive match on the raw text. For example, "<ServiceRequest
        // RequestType=..." lowercases to "<servicerequest", which contains "<service" and returns
        // true, while null returns false.
        return opiXmlMessage  != null && (opiXmlMessage.toLowerCase().contains("<cardservice") || opiXmlMessage.toLowerCase().contains("<service"));
    }

    public Optional<String> extractRequestId(String newTerminalMessage) {
        try {
            // The string is encoded to UTF-8 bytes for the parser. UnsupportedEncodingException is
            // an IOException, so it falls into the catch below.
            Document xmlDocument = builder.parse(new ByteArrayInputStream(newTerminalMessage.getBytes("UTF-8")));
            NodeList nodeList = (NodeList) requestIdXpathExpression.evaluate(xmlDocument, XPathConstants.NODESET);
            if(nodeList == null || nodeList.getLength() < 1) {
                return Optional.empty();
            }
            // When several elements carry RequestID, only the first attribute in document order is
            // used.
            String requestIdTag = nodeList.item(0).getNodeValue();
            return Optional.of(requestIdTag);
        } catch (IOException | XPathExpressionException | SAXException e) {
            throw new RuntimeException("Failed to extract requestId from XML message",e);
        }
    }

    public boolean isAbortRequest(String newTerminalMessage) {
        try {
            Document xmlDocument = builder.parse(new ByteArrayInputStream(newTerminalMessage.getBytes("UTF-8")));
            NodeList nodeList = (NodeList) requestTypeXpathExpression.evaluate(xmlDocument, XPathConstants.NODESET);
            if(nodeList == null || nodeList.getLength() < 1) {
                return false;
            }
            String requestTypeTag = nodeList.item(0).getNodeValue();
            // The comparison is exact and case-sensitive, so a RequestType of "abortrequest"
            // returns false.
            return "AbortRequest".equals(requestTypeTag);
        } catch (IOException | XPathExpressionException | SAXException e) {
            return false;
        }
    }

    public Optional<String> extractRequestType(String newTerminalMessage) {
        try {
            Document xmlDocument = builder.parse(new ByteArrayInputStream(newTerminalMessage.getBytes("UTF-8")));
            NodeList nodeList = (NodeList) requestTypeXpathExpression.evaluate(xmlDocument, XPathConstants.NODESET);
            if(nodeList == null || nodeList.getLength() < 1) {
                return Optional.empty();
            }
            String requestTypeTag = nodeList.item(0).getNodeValue();
            return Optional.of(requestTypeTag);
        } catch (IOException | XPathExpressionException | SAXException e) {
            // Unparseable input is reported the same way as a message without RequestType.
            return Optional.empty();
        }
    }
}
