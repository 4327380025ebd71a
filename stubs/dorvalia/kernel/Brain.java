// Plain stand-in for the game engine's Brain: the robot it drives in a Match (kind, team, position,
// heading, speed, sight, energy) and the calls a brain makes on it each turn.
package dorvalia.kernel;

import madkit.kernel.AbstractAgent;
import madkit.kernel.AgentAddress;

public class Brain extends AbstractAgent {

    Match match;
    String kind, team;
    double x, y, heading, speed, sight;
    int energy;
    boolean moving;

    public String getTeam(){
	return team;
    }

    /** Called once a turn by the match. */
    public void doIt(){
    }

    public Percept[] getPercepts(){
	return match.percepts(this);
    }

    /** Whether the last move() went through. */
    public boolean isMoving(){
	return moving;
    }

    public void randomHeading(){
	setHeading(360 * Math.random());
    }

    public void setHeading(double degrees){
	heading = (degrees % 360 + 360) % 360;
    }

    public double getHeading(){
	return heading;
    }

    /** The heading, in degrees, to a point given relative to this robot. */
    public double towards(double dx, double dy){
	return (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
    }

    public void move(){
	moving = match.move(this);
    }

    public void launchRocket(double heading){
	match.fire(this, heading);
    }

    public void broadcast(String group, String role, String act){
	broadcast(group, role, act, null, null);
    }

    public void broadcast(String group, String role, String act, String arg1){
	broadcast(group, role, act, arg1, null);
    }

    /** Reaches every holder of the role, this brain too when it holds it. */
    public void broadcast(String group, String role, String act, String arg1, String arg2){
	for (AgentAddress to : getAgentsWithRole(group, role)) send(to, act, arg1, arg2);
    }

    public void send(AgentAddress to, String act){
	send(to, act, null, null);
    }

    public void send(AgentAddress to, String act, String arg1){
	send(to, act, arg1, null);
    }

    /** A message to no agent (null) is lost. */
    public void send(AgentAddress to, String act, String arg1, String arg2){
	if (to == null) return;
	Brain receiver = (Brain) to.getAgent();
	sendMessage(to, new DorvaliaMessage(act, arg1, arg2, x - receiver.x, y - receiver.y));
    }

    public DorvaliaMessage readMessage(){
	return (DorvaliaMessage) nextMessage();
    }
}
