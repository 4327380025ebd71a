package dorvalia.example;

import dorvalia.kernel.Match;
import dorvalia.perso.Jim;
import dorvalia.perso.Leon;
import dorvalia.perso.Maison;

/**
 * The program's start: plays the team against itself, "bleu" on the left and "rouge" on the right,
 * for up to N turns (the first argument, 300 by default) and prints the outcome.
 */
public class PlayMatch {

    public static void main(String[] args){
	int turns = args.length > 0 ? Integer.parseInt(args[0]) : 300;
	Match match = new Match();
	addSide(match, "bleu", 40);
	addSide(match, "rouge", Match.WIDTH - 40);
	match.start();
	System.out.println(match.play(turns));
    }

    /** A Maison, two Jims and four Leons, placed towards the middle of the field from x. */
    static void addSide(Match match, String team, double x){
	double y = Match.HEIGHT / 2, inwards = x < Match.WIDTH / 2 ? 1 : -1;
	match.add(new Maison(), "Home", team, x, y);
	match.add(new Jim(), "Explorer", team, x + 20 * inwards, y - 40);
	match.add(new Jim(), "Explorer", team, x + 20 * inwards, y + 40);
	for (int i = 0; i < 4; i++)
	    match.add(new Leon(), "RocketLauncher", team, x + 30 * inwards, y - 60 + 40 * i);
    }
}
