package ellalin.xenaddons.gui.config.ui
