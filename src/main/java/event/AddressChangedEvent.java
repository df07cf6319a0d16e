package event;

/**
 * Posted on the app bus when the location helper resolved a new address.
 */
public class AddressChangedEvent {
}
