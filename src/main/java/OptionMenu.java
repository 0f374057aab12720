/**
 * The death menu: a list of option bars centred under the died animation.
 */
public final class OptionMenu extends ItemGrid {
    public OptionMenu(String[] options) {
        super((byte) 1, (Game.app.screenWidth - Config.itemWidth * 3) / 2, Game.app.screenHeight / 2,
                Config.itemWidth * 3, options.length * (Config.lineHeight + 15) - 5, 5, Config.lineHeight + 10, 17);
        setItems(options);
    }
}
