package eu.elnerex.mapi.opi.nl.xml;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

import java.io.StringWriter;

/**
 * XML mapping of the NL/CH transfer objects (Simple XML; @Convert honoured; reads are not strict,
 * so elements and attributes the objects do not map are skipped).
 */
public final class SimpleXmlMapper {

    private static final SimpleXmlMapper INSTANCE = new SimpleXmlMapper();

    private final Serializer serializer = new Persister(new AnnotationStrategy());

    private SimpleXmlMapper() {
    }

    public static SimpleXmlMapper instance() {
        return INSTANCE;
    }

    public String convertToString(Object object) {
        try {
            StringWriter writer = new StringWriter();
            serializer.write(object, writer);
            return writer.toString();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write " + object.getClass().getSimpleName() + " as XML", e);
        }
    }

    public <T> T convertToInstance(String xml, Class<T> type) {
        try {
            return serializer.read(type, xml, false);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + type.getSimpleName() + " from XML", e);
        }
    }
}
