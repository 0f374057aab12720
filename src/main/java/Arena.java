/**
 * Scene 15, the arena: its event script is made anew on each visit. Three waves of enemies of
 * random kinds at random places, each wave one larger; the script battle lasts until the last wave
 * is down, and as a trial the hero is restored when it ends.
 */
public final class Arena
{
    public static String eventScript()
    {
        SceneScreen scene = Game.app.manager.menu;
        StringBuffer s = new StringBuffer("events:\nevent\t1\t0\t0\t0\t1\n");
        s.append("msg\t竞技场：击败每一波敌人\t0\n");
        s.append("clear\t1\n");
        s.append("battle\t1\t0\t0\n");
        s.append("trial\n");
        for (int wave = 1; wave <= 3; wave++)
        {
            s.append("say\t第").append(wave).append("波\t1500\n");
            for (int i = 0; i <= wave; i++)
            {
                int type = GameData.enemyIds[AnimationLoader.randomBetween(0, GameData.enemyIds.length - 1)];
                s.append("spawn\t0\t").append(type)
                        .append('\t').append(AnimationLoader.randomBetween(40, scene.mapWidth - 40))
                        .append('\t').append(AnimationLoader.randomBetween(40, scene.mapHeight - 40))
                        .append('\t').append(AnimationLoader.randomBetween(0, 3)).append('\n');
            }
            s.append("waitClear\n");
        }
        s.append("msg\t竞技场挑战完成，体力已恢复\t0\n");
        s.append("reset\n");
        s.append("eventsEnd\n");
        return s.toString();
    }
}
