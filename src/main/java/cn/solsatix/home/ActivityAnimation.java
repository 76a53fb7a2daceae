package cn.solsatix.home;

/**
 * Interface definition for a callback to activity animation actions.
 * 
 */
public interface ActivityAnimation {

    /**
     * To finish an activity with a specified animation.
     * 
     * @param enterAnim activity enter animation.
     * @param exitAnim activity exit animation.
     */
    public void finishWithAnim(int enterAnim, int exitAnim);

    /**
     * To finish an activity with a default animation.
     */
    public void finishWithDefaultAnim();
}
