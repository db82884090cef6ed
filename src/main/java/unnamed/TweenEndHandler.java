/*
 * Callback that takes the widget whose tween has just ended.
 */
package unnamed;

public interface TweenEndHandler {

    void ended(Widget widget);
}
