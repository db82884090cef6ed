/*
 * Callback that takes the widget whose tween has just started.
 */
package unnamed;

public interface TweenStartHandler {

    void started(Widget widget);
}
