/*
 * Common owner type for features and options, used as the type of ConfigElement's parent.
 */
package ellalin.xenaddons.gui.managers.config

interface ConfigContainer
