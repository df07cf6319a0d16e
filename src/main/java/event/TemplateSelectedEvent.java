package event;

/**
 * Bus event: a poster template was picked, so the screens that offered it close.
 */
public class TemplateSelectedEvent {
}
