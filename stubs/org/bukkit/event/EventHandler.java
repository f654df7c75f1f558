// Stand-in for Paper's EventHandler (Paper is not served here).
package org.bukkit.event;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {
	EventPriority priority() default EventPriority.NORMAL;
	boolean ignoreCancelled() default false;
}
