// Plain stand-in for the game engine's message: an act, up to two arguments, and the sender's
// position relative to the receiver when it was sent.
package dorvalia.kernel;

import madkit.kernel.Message;

public class DorvaliaMessage extends Message {

    private final String act, arg1, arg2;
    private final double fromX, fromY;

    DorvaliaMessage(String act, String arg1, String arg2, double fromX, double fromY){
	this.act = act;
	this.arg1 = arg1;
	this.arg2 = arg2;
	this.fromX = fromX;
	this.fromY = fromY;
    }

    public String getAct(){
	return act;
    }

    public String getArg1(){
	return arg1;
    }

    public String getArg2(){
	return arg2;
    }

    public double getFromX(){
	return fromX;
    }

    public double getFromY(){
	return fromY;
    }
}
