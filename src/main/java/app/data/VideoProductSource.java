package app.data;

/**
 * Has no methods; VideoProductRepository implements it as its source type.
 */
public interface VideoProductSource {
}
