/*
 * Deprecated subtype of the core payment that adds no state of its own: every value lives in the
 * core class, which receives the builder through super(builder). The static builder() hands out a
 * private concrete builder whose build() constructs this subclass, so callers chaining setters
 * still end up with a Payment of this package's type.
 */
package eu.elnerex.mapi.opi.api.payment.request;

@Deprecated
public class Payment extends eu.elnerex.mapi.core.payment.Payment {

  protected Payment(PaymentBuilder<?, ?> builder) {
    super(builder);
  }

  public static PaymentBuilder<?, ?> builder() {
    return new PaymentBuilderImpl();
  }

  /**
   * Alternative to {@link Payment#builder()}.
   */
  @Deprecated
  public static PaymentBuilder newBuilder() {
    // Returns the raw builder type, so callers lose the generic typing that builder() keeps.
    return builder();
  }

  private static final class PaymentBuilderImpl extends PaymentBuilder<Payment, PaymentBuilderImpl> {

    @Override
    public Payment build() {
      return new Payment(this);
    }

    @Override
    protected PaymentBuilderImpl self() {
      return this;
    }
  }

  /**
   * The self-referencing type parameters let inherited setters return B, keeping chained calls on
   * the concrete builder.
   */
  public static abstract class PaymentBuilder<C extends Payment, B extends PaymentBuilder<C, B>>
      extends eu.elnerex.mapi.core.payment.Payment.PaymentBuilder<C, B> {

    @Override
    public String toString() {
      return "Payment.PaymentBuilder(super=" + super.toString() + ")";
    }

    @Override
    public abstract C build();

    @Override
    protected abstract B self();
  }
}
