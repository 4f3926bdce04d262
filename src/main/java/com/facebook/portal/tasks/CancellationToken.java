package com.facebook.portal.tasks;

/**
 * Signals cancellation request.
 *
 * There are two ways to cancel a task. Usually the task source tells the task to cancel by sending
 * a "cancel" signal. Additionally, if the task allows for cancellation, it can send a "cancellation
 * request".
 *
 * The response to a cancellation request is to attempt to pause or stop the flow of work as soon as
 * possible. The request is not mandatory and there are cases where the component cannot be stopped.
 * Therefore, when someone makes a cancellation request, the request will be acted upon in a
 * best-effort basis. In consequence, when you make the request, that is not a guarantee that the
 * component will have stop its work. It's up to the component to decide if it gonna stop its work
 * or not.
 *
 * In short, the best-effort technique implies that cancellation requests from the task source may
 * be ignored. Cancels are mandatory and will always be received, while
 * cancellation-requests are a suggestion and can be ignored.
 */
public interface CancellationToken {

  /**
   * Whether the task has requested a cancellation.
   */
  boolean isCancellationRequested();

  /**
   * Adds a listener that will be called when the task received a cancellation request
   */
  CancellationToken onCanceledRequested(OnTokenCanceledListener listener);

}
