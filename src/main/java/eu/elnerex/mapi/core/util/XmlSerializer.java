package eu.elnerex.mapi.core.util;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.response.result.DeviceTarget;
import eu.elnerex.mapi.core.terminal.SalesType;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.strategy.TreeStrategy;
import org.simpleframework.xml.strategy.Type;
import org.simpleframework.xml.strategy.Value;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeMap;
import org.simpleframework.xml.stream.OutputNode;
import org.simpleframework.xml.transform.RegistryMatcher;
import org.simpleframework.xml.transform.Transform;

import java.io.StringWriter;
import java.util.Map;
import java.util.function.Function;

/**
 * Reads and writes the OPI-DE messages with Simple XML. Enum attributes and texts go out in their
 * OPI spelling (RequestType "CardPayment", DeviceTarget "CashierDisplay", ...), @Convert converters
 * apply, no "class" attribute is written for fields declared as interfaces, and reading ignores
 * elements and attributes the classes do not map.
 */
public final class XmlSerializer {

    private static final XmlSerializer INSTANCE = new XmlSerializer();

    private final Persister persister;

    private XmlSerializer() {
        RegistryMatcher matcher = new RegistryMatcher();
        matcher.bind(RequestType.class, new WireValueTransform<>(RequestType::value,
                value -> RequestType.findByValue(value).orElseThrow(() -> new IllegalArgumentException("Unknown RequestType " + value))));
        matcher.bind(DeviceTarget.class, new WireValueTransform<>(DeviceTarget::value,
                value -> DeviceTarget.findByValue(value).orElseThrow(() -> new IllegalArgumentException("Unknown DeviceTarget " + value))));
        matcher.bind(SalesType.class, new WireValueTransform<>(SalesType::value,
                value -> SalesType.findByValue(value).orElseThrow(() -> new IllegalArgumentException("Unknown SalesType " + value))));
        Strategy strategy = new AnnotationStrategy(new NoClassAttributeStrategy(new TreeStrategy()));
        this.persister = new Persister(strategy, matcher, new Format(0));
    }

    public static XmlSerializer instance() {
        return INSTANCE;
    }

    public String serialize(Object object) {
        StringWriter writer = new StringWriter();
        try {
            persister.write(object, writer);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to write " + object.getClass().getSimpleName() + " as XML", e);
        }
        return writer.toString();
    }

    public <T> T deserialize(String xml, Class<T> type) throws Exception {
        return persister.read(type, xml, false);
    }

    /**
     * Writes an enum by its wire value and reads it back from that value.
     */
    private static final class WireValueTransform<T> implements Transform<T> {

        private final Function<T, String> writer;
        private final Function<String, T> reader;

        private WireValueTransform(Function<T, String> writer, Function<String, T> reader) {
            this.writer = writer;
            this.reader = reader;
        }

        @Override
        public T read(String value) {
            return reader.apply(value);
        }

        @Override
        public String write(T value) {
            return writer.apply(value);
        }
    }

    /**
     * Leaves out the "class" attribute the tree strategy adds when a value's class differs from
     * the declared type (PrivateData implementations); the terminal does not know it.
     */
    private static final class NoClassAttributeStrategy implements Strategy {

        private static final String CLASS_ATTRIBUTE = "class";

        private final Strategy strategy;

        private NoClassAttributeStrategy(Strategy strategy) {
            this.strategy = strategy;
        }

        @Override
        public Value read(Type type, NodeMap<InputNode> node, Map map) throws Exception {
            return strategy.read(type, node, map);
        }

        @Override
        public boolean write(Type type, Object value, NodeMap<OutputNode> node, Map map) throws Exception {
            boolean done = strategy.write(type, value, node, map);
            node.remove(CLASS_ATTRIBUTE);
            return done;
        }
    }
}
