package src.main.java.util.plugins;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Metadata annotation for sidebar plugins, readable at runtime.
 *
 * <h3>Usage Example:</h3>
 * <pre>
 * {@code
 * @PluginDescriptor(
 *     name = "My Plugin",
 *     cardKey = "MY_PLUGIN",
 *     description = "Does something cool",
 *     hasButton = true,
 *     iconPath = "/icons/myplugin.png"
 * )
 * public class MyPluginPanel extends PluginPanel {
 *     // Implementation
 * }
 * }
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PluginDescriptor {

    /**
     * Display name for the plugin.
     *
     * @return display name
     */
    String name();

    /**
     * Key identifying the plugin panel card.
     *
     * @return card key constant
     */
    String cardKey();

    /**
     * Description of what the plugin does.
     *
     * @return plugin description
     */
    String description();

    /**
     * Whether this plugin should be hidden.
     *
     * @return true if the plugin should remain hidden; default false
     */
    boolean hidden() default false;

    /**
     * Whether this plugin gets a sidebar button.
     *
     * @return true if the plugin has a button; default false
     */
    boolean hasButton() default false;

    /**
     * Path to the icon image for this plugin.
     *
     * @return icon resource path; default "/icons/default.png"
     */
    String iconPath() default "/icons/default.png";
}
