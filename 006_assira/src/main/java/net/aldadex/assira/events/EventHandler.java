package net.aldadex.assira.events;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marker annotation for methods which shall be registered as event handlers.
 * <p>
 * Example:
 * </p>
 * <pre>
 * &#064;EventHandler(router = EventHandler.UI)
 * public void on(AwtEvent event) {
 *     switch (event.getID()) {
 *         case ActionEvent.ACTION_PERFORMED: onActionPerformed((ActionEvent)event);
 *     }
 * }
 *
 * private void onActionPerformed(ActionEvent event) { }
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Documented
public @interface EventHandler {

  /**
   * Reserved router names start with $, which keeps them apart from names chosen by the user.
   */
  String UI  = "$awt";
  String UI_WAIT  = "$awt:wait";
  String TIMER = "$timer";

  /**
   * Name of the router to bind the method to.
   */
  String router() default "";
}
