/**
 * Two parameterless hooks that GameManager implements to load a scene and then end loading.
 */
public interface GameCallback
{
    void update();

    void render();
}
