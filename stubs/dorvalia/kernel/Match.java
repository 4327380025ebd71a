// Plain stand-in for the game engine: one match on a field of fixed size, no graphics. It places the
// robots, activates their brains, runs each one's doIt() once a turn, moves them, tells them what
// they see and resolves rockets; a robot with no energy left is destroyed.
package dorvalia.kernel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import madkit.kernel.AbstractAgent;

public class Match {

    public static final double WIDTH = 400, HEIGHT = 300;
    static final double RADIUS = 6, ROCKET_RANGE = 120;
    static final List<String> KINDS = Arrays.asList("Home", "Explorer", "RocketLauncher");
    static final double[] SPEED = {0, 4, 2}, SIGHT = {120, 160, 80};
    static final int[] ENERGY = {10, 2, 4};

    private final List<Brain> robots = new ArrayList<>();
    private int turn;
    private String fallen;

    public Match(){
	AbstractAgent.resetOrganisation();
    }

    /** Places a robot of that kind ("Home", "Explorer" or "RocketLauncher") driven by the brain. */
    public void add(Brain brain, String kind, String team, double x, double y){
	int k = KINDS.indexOf(kind);
	brain.match = this;
	brain.kind = kind;
	brain.team = team;
	brain.x = x;
	brain.y = y;
	brain.speed = SPEED[k];
	brain.sight = SIGHT[k];
	brain.energy = ENERGY[k];
	brain.setName(team + " " + brain.getClass().getSimpleName() + " " + robots.size());
	robots.add(brain);
    }

    public void start(){
	for (Brain brain : robots) brain.activate();
    }

    /** One turn: every robot still in the match runs doIt() once. */
    public void step(){
	turn++;
	for (Brain brain : new ArrayList<>(robots))
	    if (robots.contains(brain)) brain.doIt();
    }

    /** Plays up to that many turns, or until a home falls, and tells the outcome. */
    public String play(int turns){
	while (turn < turns && fallen == null) step();
	if (fallen != null) return "The home of " + fallen + " fell at turn " + turn;
	Map<String, Integer> left = new TreeMap<>();
	for (Brain brain : robots) left.merge(brain.team, 1, Integer::sum);
	return "No home fell in " + turn + " turns; robots left: " + left;
    }

    /** One step along the heading, refused off the field or into another robot. */
    boolean move(Brain brain){
	double x = brain.x + brain.speed * Math.cos(Math.toRadians(brain.heading));
	double y = brain.y + brain.speed * Math.sin(Math.toRadians(brain.heading));
	if (brain.speed == 0 || x < 0 || y < 0 || x > WIDTH || y > HEIGHT) return false;
	for (Brain other : robots)
	    if (other != brain && Math.hypot(other.x - x, other.y - y) < 2 * RADIUS) return false;
	brain.x = x;
	brain.y = y;
	return true;
    }

    Percept[] percepts(Brain brain){
	List<Percept> seen = new ArrayList<>();
	for (Brain other : robots)
	    if (other != brain && Math.hypot(other.x - brain.x, other.y - brain.y) <= brain.sight)
		seen.add(new Percept(other.kind, other.team, other.x - brain.x, other.y - brain.y));
	return seen.toArray(new Percept[0]);
    }

    /** The rocket hits the first robot near its line within its range and takes one energy. */
    void fire(Brain brain, double heading){
	double cos = Math.cos(Math.toRadians(heading)), sin = Math.sin(Math.toRadians(heading));
	Brain hit = null;
	double nearest = ROCKET_RANGE;
	for (Brain other : robots){
	    double dx = other.x - brain.x, dy = other.y - brain.y, along = dx * cos + dy * sin;
	    if (other != brain && along > 0 && along <= nearest && Math.abs(dy * cos - dx * sin) < RADIUS){
		hit = other;
		nearest = along;
	    }
	}
	String shot = brain.getName() + " fires at " + Math.round(heading) + " degrees";
	if (hit == null){
	    System.out.println(shot + " and misses");
	    return;
	}
	hit.energy--;
	System.out.println(shot + " and hits " + hit.getName() + ", energy left: " + hit.energy);
	if (hit.energy > 0) return;
	System.out.println(hit.getName() + " is destroyed");
	if (hit.kind.equals("Home")) fallen = hit.team;
	hit.terminate();
	robots.remove(hit);
    }
}
