// Plain stand-in for the game engine's Percept: another robot in sight, placed relative to the one
// that perceives it.
package dorvalia.kernel;

public class Percept {

    private final String type, team;
    private final double x, y;

    Percept(String type, String team, double x, double y){
	this.type = type;
	this.team = team;
	this.x = x;
	this.y = y;
    }

    public String getPerceptType(){
	return type;
    }

    public String getTeam(){
	return team;
    }

    public double getX(){
	return x;
    }

    public double getY(){
	return y;
    }
}
