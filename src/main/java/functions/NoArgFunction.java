package functions;

/** A function of no argument. */
@FunctionalInterface
public interface NoArgFunction<R> {
    /**
     * A lambda target with the same shape as java.util.function.Supplier.
     */
    R invoke();
}
