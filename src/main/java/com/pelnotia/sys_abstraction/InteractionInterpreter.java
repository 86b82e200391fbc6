/*
 * Dispatches platform-neutral input events to registered zoom, click, motion and press listeners
 * and decides whether to repaint. Each on* method calls every listener of its kind, ORs their
 * boolean results and passes the result with the event to finish. finish repaints once if any
 * listener returned true. Otherwise it runs the task, if any, that runIfNotConsumed registered for
 * that event, and repaints if the task returns true. Subclasses such as
 * AndroidInteractionInterpreter feed raw input into these methods.
 */
package com.pelnotia.sys_abstraction;

import com.pelnotia.new_graph_handling.listeners.ClickEvent;
import com.pelnotia.new_graph_handling.listeners.ClickListener;
import com.pelnotia.new_graph_handling.listeners.InteractiveEvent;
import com.pelnotia.new_graph_handling.listeners.MotionEvent;
import com.pelnotia.new_graph_handling.listeners.MotionListener;
import com.pelnotia.new_graph_handling.listeners.PressListener;
import com.pelnotia.new_graph_handling.listeners.ZoomEvent;
import com.pelnotia.new_graph_handling.listeners.ZoomListener;

import java.util.ArrayList;
import java.util.HashMap;

public class InteractionInterpreter{

    private ArrayList<ZoomListener> zoomListeners;
    private ArrayList<ClickListener> clickListeners;
    private ArrayList<MotionListener> motionListeners;
    private Repainter mRepainter;
    private ArrayList<PressListener> pressListeners;
    /**
     * Tasks waiting on an event, looked up with the event's equals and hashCode. finish removes
     * the entry for its event whether or not the task runs, so a task runs at most once per
     * registration.
     */
    private HashMap<InteractiveEvent, InteractiveTask> runIfNotConsumed = new HashMap<InteractiveEvent, InteractiveTask>();

    /**
     * Placeholder event for the parameterless onDragEnd; a task registered against it runs on the
     * next such call.
     */
    private InteractiveEvent dummy = new InteractiveEvent(this);


    public InteractionInterpreter (Repainter rep){
        motionListeners = new ArrayList<MotionListener>(0);
        clickListeners= new ArrayList<ClickListener>(0);
        zoomListeners = new ArrayList<ZoomListener>(0);
        pressListeners = new ArrayList<PressListener>(0);
        mRepainter = rep;
    }

    /**
     * The checks are independent ifs, so an object implementing several listener interfaces is
     * registered in each matching list, and one implementing none is ignored.
     */
    public void addListener(Object listener){
        if(listener instanceof MotionListener){
            addMotionListener((MotionListener)listener);
        }if(listener instanceof PressListener){
            addPressListener((PressListener)listener);
        }if(listener instanceof ClickListener){
            addClickListener((ClickListener)listener);
        }if(listener instanceof ZoomListener){
            addZoomListener((ZoomListener)listener);
        }
    }

    public void addMotionListener(MotionListener listener){
        // Duplicates are rejected by equals, so adding the same listener twice still gives one
        // call per event.
        if(!motionListeners.contains(listener)){
            motionListeners.add(listener);
        }
    }

    public void removeMotionListener(MotionListener listener){
        motionListeners.remove(listener);
    }

    public void onMovement(MotionEvent event) {
        boolean repaint = false;
        for(MotionListener l:motionListeners){
            // |= does not short-circuit, so every listener gets the event even after one has asked
            // for a repaint.
            repaint |= l.onMovement(event);
        }
        finish(repaint, event);

    }

    private void finish(boolean repaint, InteractiveEvent event) {
        if(repaint){
            // A consuming listener cancels the pending task: the task is removed unrun, and
            // repaint is called once however many listeners returned true.
            runIfNotConsumed.remove(event);
            mRepainter.repaint();
        }else{
            // Removing before running means a task that registers itself again for the same event
            // stays pending for the next dispatch instead of being deleted.
            InteractiveTask task = runIfNotConsumed.remove(event);
            if(task != null){
                if(task.doTask()){
                    mRepainter.repaint();
                }
            }
        }
    }

    public void onDrag(MotionEvent event) {
        boolean repaint = false;
        for(MotionListener l:motionListeners){
            repaint |= l.onDrag(event);
        }
        finish(repaint, event);
    }

    public void addClickListener(ClickListener listener){
        if(!clickListeners.contains(listener)){
            clickListeners.add(listener);
        }
    }

    public void removeClickListener(ClickListener listener){
        clickListeners.remove(listener);
    }

    public void onClick(ClickEvent event) {
        boolean repaint = false;
        for(ClickListener l:clickListeners){
            repaint |=  l.onClick(event);
        } finish(repaint, event);
    }

    public void onDoubleClick(ClickEvent event){
        boolean repaint = false;
        for(ClickListener l:clickListeners){
            repaint |= l.onDoubleClick(event);
        } finish(repaint, event);
    }

    public void addPressListener(PressListener listener){
        if(!pressListeners.contains(listener)){
            pressListeners.add(listener);
        }
    }

    public void removePressListener(PressListener listener){
        pressListeners.remove(listener);
    }

    public void onPress(InteractiveEvent event){
        boolean repaint = false;
        for(PressListener l:pressListeners){
            repaint |= l.onPress(event);
        }
        finish(repaint, event);
    }

    public void addZoomListener(ZoomListener listener){
        if(!zoomListeners.contains(listener)){
            zoomListeners.add(listener);
        }
    }

    public void removeZoomListener(ZoomListener listener){
        zoomListeners.remove(listener);
    }

    public void onZoom(ZoomEvent zoomEvent) {
        boolean repaint = false;
        for(ZoomListener l:zoomListeners){
            repaint |= l.onZoom(zoomEvent);
        }
        finish(repaint, zoomEvent);
    }

    public void onDragEnd(InteractiveEvent interactiveEvent) {
        boolean repaint = false;
        for(MotionListener l:motionListeners){
            repaint |= l.onDragEnd(interactiveEvent);
        }
        finish(repaint, interactiveEvent);
    }

    public void onDragEnd(){
        boolean repaint = false;
        for(MotionListener l:motionListeners){
            repaint |= l.onDragEnd(dummy);
        }
        finish(repaint, dummy);
    }

    /**
     * The task must be registered before finish runs for that event, e.g. by a listener during
     * dispatch. A later call for the same event replaces the earlier task.
     */
    public void runIfNotConsumed(InteractiveEvent interactiveEvent, InteractiveTask what) {
        runIfNotConsumed.put(interactiveEvent, what);
    }

    public void onRelease(InteractiveEvent interactiveEvent) {
        boolean repaint = false;
        for(PressListener l:pressListeners){
            repaint |= l.onRelease(interactiveEvent);
        }
        finish(repaint, interactiveEvent);
    }
}
