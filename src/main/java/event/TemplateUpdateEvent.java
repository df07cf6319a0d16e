package event;

/**
 * Bus event: the downloaded poster templates changed, so the template lists load again.
 */
public class TemplateUpdateEvent {
}
