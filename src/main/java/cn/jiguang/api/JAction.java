package cn.jiguang.api;

/** An SDK module's action as cn.jiguang.action2.ActionRegistry keeps it by SDK type; the core reaches it through
 *  cn.jiguang.action2.ActionDispatcher. */
public abstract class JAction extends JDispatchAction {
}
