/*
 * Models the OPI output element, keeping its attributes as strings exactly as they appear in XML
 * and converting them to types only when accessed. OutputBuilder goes the other way: its enum
 * setters store the enum's value() text, its number setter stores decimal text, and build passes
 * every stored field to the public constructor. ticketType is handled on both sides, so a customer
 * receipt type is never written and is the value read back when the attribute is missing.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.opi.core.DisplayText;
import eu.elnerex.mapi.opi.core.MainText;
import eu.elnerex.mapi.opi.core.util.UsefulMethods;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * OPI - OutputType.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class Output {

    /**
     * Holds the enum's value() text; outDeviceTarget() turns it back into a type through
     * OutDeviceTargetType.findByValue.
     */
    @Attribute(name = "OutDeviceTarget", required = false)
    @XmlAttribute(name = "OutDeviceTarget")
    private String outDeviceTarget;

    @Attribute(name = "ReceiptCopies", required = false)
    @XmlAttribute(name = "ReceiptCopies")
    private String receiptCopies;

    @Attribute(name = "TicketType", required = false)
    @XmlAttribute(name = "TicketType")
    private String ticketType;

    @Attribute(name = "OutResult", required = false)
    @XmlAttribute(name = "OutResult")
    private String outResult;

    @ElementList(entry = "TextLine", inline = true, required = false)
    @XmlElement(name = "TextLine")
    private List<TextLine> textLines;

    @Element(name = "MainText", required = false)
    @XmlElement(name = "MainText")
    private MainText mainText;

    @Element(name = "SubText", required = false)
    @XmlElement(name = "SubText")
    private DisplayText subText;

    @Element(name = "E-ReceiptUrl", required = false)
    @XmlElement(name = "E-ReceiptUrl")
    private EReceipt eReceipt;

    @Element(name = "Logo", required = false)
    @XmlElement(name = "Logo")
    private String logo;

    @Element(name = "LogoBitmap", required = false)
    @XmlElement(name = "LogoBitmap")
    private LogoBitmap logoBitmap;

    @Element(name = "BarcodeBitmap", required = false)
    @XmlElement(name = "BarcodeBitmap")
    private BarcodeBitmap barcodeBitmap;

    @Element(name = "BarCode", required = false)
    @XmlElement(name = "BarCode")
    private BarCode barCode;

    /**
     * Unlike ticketType(), this accessor gives no fallback: the lookup result is unwrapped with
     * get() even when the attribute is missing or matches no type.
     */
    public OutDeviceTargetType outDeviceTarget() {
        return OutDeviceTargetType.findByValue(outDeviceTarget).get();
    }

    /**
     * Parses the attribute when the helper reports it as non-empty, so "2" gives 2, and otherwise
     * returns -1. Text that is not a whole number makes parseInt throw NumberFormatException.
     */
    public int receiptCopies() {
        return UsefulMethods.notAnEmptyString(receiptCopies)
                ? Integer.parseInt(receiptCopies) : -1;
    }

    /**
     * A missing or unmatched TicketType falls back to CUSTOMER_RECEIPT, which is why the builder
     * never needs to write that type.
     */
    public TicketType ticketType() {
        return TicketType.findByValue(ticketType).orElse(TicketType.CUSTOMER_RECEIPT);
    }

    /**
     * Like outDeviceTarget(), this accessor gives no fallback for a missing or unmatched
     * OutResult.
     */
    public OutResultType outResult() {
        return OutResultType.findByValue(outResult).get();
    }

    /**
     * The stored list goes through UsefulMethods.unmodifiableList, so callers get the helper's
     * view rather than the field itself.
     */
    public List<TextLine> textLines() {
        return UsefulMethods.unmodifiableList(textLines);
    }

    public MainText mainText() {
        return mainText;
    }

    public DisplayText subText() {
        return subText;
    }

    public EReceipt eReceipt() {
        return eReceipt;
    }

    public LogoBitmap logoBitmap() {
        return logoBitmap;
    }

    public BarcodeBitmap barcodeBitmap() {
        return barcodeBitmap;
    }

    public BarCode barCode() {
        return barCode;
    }

//     ------------------------------------------------- CONSTRUCTORS ------------------------------------------------
    public Output(String outDeviceTarget, String receiptCopies, String ticketType, String outResult, List<TextLine> textLines, MainText mainText, DisplayText subText, EReceipt eReceipt, String logo, LogoBitmap logoBitmap, BarcodeBitmap barcodeBitmap, BarCode barCode) {
        this.outDeviceTarget = outDeviceTarget;
        this.receiptCopies = receiptCopies;
        this.ticketType = ticketType;
        this.outResult = outResult;
        this.textLines = textLines;
        this.mainText = mainText;
        this.subText = subText;
        this.eReceipt = eReceipt;
        this.logo = logo;
        this.logoBitmap = logoBitmap;
        this.barcodeBitmap = barcodeBitmap;
        this.barCode = barCode;
    }

    /**
     * Sets only the first eight fields, leaving logo, logoBitmap, barcodeBitmap and barCode null.
     */
    private Output(String outDeviceTarget,String  receiptCopies, String ticketType, String outResult, List<TextLine> textLines, MainText mainText, DisplayText subText, EReceipt eReceipt) {
        this.outDeviceTarget = outDeviceTarget;
        this.receiptCopies = receiptCopies;
        this.ticketType = ticketType;
        this.outResult = outResult;
        this.textLines = textLines;
        this.mainText = mainText;
        this.subText = subText;
        this.eReceipt = eReceipt;
    }

    public static OutputBuilder builder() {
        return new OutputBuilder();
    }


    /**
     * Keeps values in the same string form as Output's fields, so build copies them across without
     * converting them.
     */
    public static class OutputBuilder {
        private String outDeviceTarget;
        private String receiptCopies;
        private String ticketType;
        private String outResult;
        private List<TextLine> textLines;
        private MainText mainText;
        private DisplayText subText;
        private EReceipt eReceipt;
        private String logo;
        private LogoBitmap logoBitmap;
        private BarcodeBitmap barcodeBitmap;
        private BarCode barCode;

        /**
         * Package-private, so code outside this package gets a builder through Output.builder().
         */
        OutputBuilder() {
        }

        public OutputBuilder barCode(BarCode barCode) {
            this.barCode = barCode;
            return this;
        }

        public OutputBuilder barcodeBitmap(BarcodeBitmap barcodeBitmap) {
            this.barcodeBitmap = barcodeBitmap;
            return this;
        }

        /**
         * Does not reset the builder, so it can build again. Each result gets the same textLines
         * list instance rather than a copy.
         */
        public Output build() {
            return new Output(this.outDeviceTarget, this.receiptCopies, this.ticketType, this.outResult, this.textLines, this.mainText, this.subText, this.eReceipt, logo, logoBitmap, barcodeBitmap, barCode);
        }

        public OutputBuilder eReceipt(EReceipt eReceipt) {
            this.eReceipt = eReceipt;
            return this;
        }

        public OutputBuilder logo(String logo) {
            this.logo = logo;
            return this;
        }

        public OutputBuilder logoBitmap(LogoBitmap logoBitmap) {
            this.logoBitmap = logoBitmap;
            return this;
        }

        public OutputBuilder mainText(MainText mainText) {
            this.mainText = mainText;
            return this;
        }

        public OutputBuilder subText(DisplayText subText) {
            this.subText = subText;
            return this;
        }

        /**
         * Prints the stored strings, so any field that was never set, including a ticket type left
         * unwritten, shows as null.
         */
        public String toString() {
            return "Output.OutputBuilder(outDeviceTarget=" + this.outDeviceTarget + ", receiptCopies=" + this.receiptCopies + ", ticketType=" + this.ticketType + ", outResult=" + this.outResult + ", textLines=" + this.textLines + ", mainText=" + this.mainText + ", subText=" + this.subText + ", eReceipt=" + this.eReceipt + ", logo=" + this.logo + ", logoBitmap=" + this.logoBitmap + ", barcodeBitmap=" + this.barcodeBitmap + ", barCode=" + this.barCode + ")";
        }

        /**
         * Calls value() on the argument, so passing null throws NullPointerException; outResult
         * behaves the same way.
         */
        public OutputBuilder outDeviceTarget(OutDeviceTargetType outDeviceTarget) {
            this.outDeviceTarget = outDeviceTarget.value();
            return this;
        }

        /**
         * Stores the decimal text: 3 becomes "3" and reads back as 3. Passing -1 stores "-1",
         * which receiptCopies() returns as -1, the same value it returns for a missing attribute.
         */
        public OutputBuilder receiptCopies(int receiptCopies) {
            this.receiptCopies = String.valueOf(receiptCopies);
            return this;
        }

        /**
         * CUSTOMER_RECEIPT leaves the field unchanged (normally null), so no TicketType attribute
         * is written and the reader's default restores the type. Any other type stores its value()
         * text, and null throws NullPointerException on value().
         */
        public OutputBuilder ticketType(TicketType ticketType) {
            if (ticketType != TicketType.CUSTOMER_RECEIPT) {
                this.ticketType = ticketType.value();
            }
            return this;
        }

        public OutputBuilder outResult(OutResultType outResult) {
            this.outResult = outResult.value();
            return this;
        }

        /**
         * Replaces any earlier list with a new one holding one TextLine per string, in array
         * order. An empty array gives an empty list rather than null, and a null array throws
         * NullPointerException.
         */
        public OutputBuilder textLines(String[] textLines) {
            this.textLines = new ArrayList<>();
            for(String tl : textLines) {
                this.textLines.add(new TextLine(tl));
            }
            return this;
        }

    }
}
