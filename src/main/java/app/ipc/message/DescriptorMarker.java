package app.ipc.message;

/**
 * Marker argument of the ProcessDescriptor constructor.
 */
public class DescriptorMarker {
}
