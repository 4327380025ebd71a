/*
 * Stores a point that matches other points within a tolerance, plus a list of agent addresses tied
 * to it. The distance to the point grows with the length of that list, so points with fewer agents
 * rank closer.
 */
package dorvalia.perso;

import java.util.Vector;

import madkit.kernel.AgentAddress;

public class Coordonees {

    final int precision = 5;
    final int PENALITE = 200;
    private double x,y;
    private Vector voisins;

    public Coordonees( double x, double y){

        this.x = x;
        this.y = y;
        this.voisins = new Vector();

    }


    public double getX(){
        return this.x;
    }

    public double getY(){
        return this.y;
     }

    /**
     * This overloads Object.equals rather than overriding it, so it is used only where the
     * argument's static type is Coordonees. Two points match when each axis differs by less than
     * 5. For example, (10,10) matches (14,6).
     */
    public boolean equals( Coordonees c ){

        return  (Math.abs( this.getX() - c.getX()) < precision)
             && (Math.abs( this.getY() - c.getY()) < precision);
        
    }

    /**
     * The penalty counts this point's own list, not c's. For example, this point at (0,0) with 2
     * addresses, measured to (3,4), gives 5 + 400 = 405.
     */
    public double distTo( Coordonees c ){

        return  Math.sqrt( Math.pow( this.getX()-c.getX(), 2) +
                           Math.pow( this.getY()-c.getY(), 2)) +
                PENALITE*this.getNbVoisins();
    }

    public void addVoisin( AgentAddress a ){

        System.out.println("tentative ajout de "+a);
        boolean ajout = true;
        for(int i=0;i<voisins.size();i++)
            if(voisins.elementAt(i).equals(a)) ajout = false;

        if(ajout){ voisins.add(a);
                   System.out.println("ajout réussi");}

    }

    public void rmVoisin( AgentAddress a ){

        for(int i=0;i<voisins.size();i++)
            if(voisins.elementAt(i).equals(a)) voisins.removeElementAt(i);

    }


    public int getNbVoisins(){
        return this.voisins.size();
    }


}
