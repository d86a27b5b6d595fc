package eu.elnerex.mapi.opi.core.util;

/**
 * The base class for building an object incrementally and automatically drop the instance after {@link #build()} has been called.
 * Just until {@link #build()} is called the builder contains a live object.
 */
public abstract class AbstractBuilder<T> {

   /**
    * This runs during the superclass constructor, before subclass fields are initialized.
    * Overrides of createConstruction must not rely on subclass state.
    */
   protected T construction = createConstruction();

   protected AbstractBuilder() {
   }

   /**
    * Returns the object constructed so far
    *
    * @return the object constructed so far
    */
   protected T construction() {
      return construction;
   }

   /**
    * Returns the constructed object and cares for the logical deletion of the builders internal reference.
    * Thus after calling the builder can be reused for further object creation, thus each part until next {@link #build()} is called.
    * Attention: the {@link #construction()} method will not return null after calling {@link #build()}!
    * <p>
    * This is a default implementation for internal cases. Consider to override this method for your builder implementation for doing further processing before returning the constructed object.
    * Nevertheless please do not forget to call super.build() to do the mentioned container handling.
    *
    * @return the constructed object
    * @see #construction()
    */
   public T build() {
      final T building = construction;
      // A fresh object replaces the returned one, so later builder calls never alter what build()
      // returned.
      construction = createConstruction();
      return building;
   }

   /**
    * Creates and returns the containing construction object
    *
    * @return the containing construction object
    */
   protected abstract T createConstruction();
}
