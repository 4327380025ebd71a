/*
 * Serves as the team's home: each turn it reads its mailbox and records reported enemy-base
 * positions. It notes which agents reported being near each base, drops positions reported lost
 * and agents reported dead, then answers "where?" queries with the best-ranked base. Positions
 * merge under Coordonees' 5-unit tolerance, so repeated sightings of one base become one entry. It
 * also asks explorers to move away every turn and prints the known bases.
 */
package dorvalia.perso;

import java.util.Enumeration;
import java.util.Vector;

import madkit.kernel.AgentAddress;

import dorvalia.kernel.DorvaliaMessage;

public class Maison extends PersoBrain {

    final int maxEvilBase = 5;
    int nbLauncher;
    /**
     * Holds Coordonees entries, each ranked in replyNearestBase by distance plus a penalty per
     * agent in its list.
     */
    private Vector evilBases;

    public Maison(){
	super();
	super.globalRoleName = "home";
	evilBases = new Vector();
    }

    public void activate() {
	super.activate();
	nbLauncher = getAgentsWithRole(super.globalGroupName, "launcher").length;
    }


    /**
     * Crée une nouvelle entrée dans la liste de bases connues si elle n'existe pas déjà
     */
    protected void addBase(double x, double y){

	Coordonees nouvelle = new Coordonees(x, y);
	// A new point is dropped if it lies within 5 units on both axes of any stored entry.
	boolean insertionPossible = true;
	Enumeration e = evilBases.elements();

	while (e.hasMoreElements()){
	    Coordonees base  = (Coordonees) e.nextElement();
	    if (base.equals(nouvelle))
		insertionPossible = false;
	}

	if (insertionPossible) evilBases.add(nouvelle);
    }

    protected void removeBase(double x, double y){

	Coordonees nouvelle = new Coordonees(x, y);
	// Only the last matching index is kept, so each call removes at most one entry.
	int i = -1;

	for(int j=0 ; j < evilBases.size() ; j++){
	    Coordonees base = (Coordonees) evilBases.elementAt(j);
	    if (base.equals(nouvelle))
		i =j;
	}

	if (i!=-1) evilBases.removeElementAt(i);
    }

    protected void addVoisinBase(double x, double y, AgentAddress a){
	println("Suis dans  addVoisinBase");

	Coordonees nouvelle = new Coordonees(x, y);
	Coordonees aModifier = null;
	// Calling addBase first guarantees that some entry matches, so the loop below finds either the
	// matching existing entry or the one just inserted.
	addBase(x,y);
	Enumeration e = evilBases.elements();

	while (e.hasMoreElements()){
	    Coordonees base  = (Coordonees) e.nextElement();
	    if (base.equals(nouvelle))
		aModifier = base;
	}

	if (aModifier == null )
	    println("Big Problème");
	aModifier.addVoisin(a);
    }    

    /**
     * Clears the address from every base, so a dead agent no longer adds a penalty anywhere.
     */
    protected void rmVoisin(AgentAddress a){

	// On supprime un allié mort de tous les tas !!
	Enumeration e = evilBases.elements();

	while (e.hasMoreElements()){
	    Coordonees base  = (Coordonees) e.nextElement();
	    base.rmVoisin(a);
	}

    }

    // Affiche les bases ennemies connues
    public void afficheInfosBases(){
	// Prints nothing while no base is known.
	if(evilBases.size() == 0) return;
	println("--------------------------");
	Enumeration e = evilBases.elements();

	while (e.hasMoreElements()){
	    Coordonees base  = (Coordonees) e.nextElement();
	    println("Base x: "+base.getX()+" y: " + base.getY()+" nb:"+base.getNbVoisins());
	}
	println("--------------------------");
    }

	
    protected void replyNearestBase(DorvaliaMessage m){
	if (evilBases.size() == 0 ) return;
	Coordonees enquerant = new Coordonees(m.getFromX(), m.getFromY());
	Coordonees cible = (Coordonees) evilBases.firstElement();

	// Keeps the entry with the smallest penalised distance to the point built from
	// getFromX/getFromY, and ties keep the earlier entry. For example, a base 100 away with no
	// agents scores 100 and beats one 20 away with one agent, which scores 220.
	for(int i=1; i < evilBases.size(); i++){

	    if(((Coordonees) evilBases.elementAt(i)).distTo(enquerant)
	       < cible.distTo(enquerant))
		cible = (Coordonees) evilBases.elementAt(i);

	}

	send(m.getSender(), "localise", Double.toString(cible.getX()), Double.toString(cible.getY()));
    }

    public void doIt(){

	super.doIt();

	// Je localise la base ennemie
	for( int i = 0; i < super.nbMails; i++){
	    if(super.mails[i].getAct().equals("localise")){
		addBase((getCibleX(super.mails[i])), getCibleY(super.mails[i]));
	    }
	}

	// Et son voisinage
	for( int i = 0; i < super.nbMails; i++){
	    // Each sender of this act is added to that base's list, raising its penalty by 200.
	    if(super.mails[i].getAct().equals("localise2")){
		addVoisinBase((getCibleX(super.mails[i])),
			      getCibleY(super.mails[i]),
			      super.mails[i].getSender());
	    }
	}

	// si jamais je connais une base perdue
	for( int i = 0; i < super.nbMails; i++){
	    if(super.mails[i].getAct().equals("remove")){
		removeBase(Double.parseDouble(super.mails[i].getArg1()),
			   Double.parseDouble(super.mails[i].getArg2()));
	    }
	}

	// Je retire l'agent de mon réseau si l'un de mes membres m'a informé de sa mort.
	for( int i = 0; i < super.nbMails; i++){
	    // Deaths are handled before replies, so the ranking below already ignores dead agents.
	    if(super.mails[i].getAct().equals("je meurs"))
		rmVoisin(super.mails[i].getSender());
	}

	// Je réponds si je connais des bases
	if(!evilBases.isEmpty()){		
	    for( int i = 0; i < super.nbMails; i++){
		if(super.mails[i].getAct().equals("where?")){
		    replyNearestBase(super.mails[i]);
		}
	    }
	}

	// Je demande aux explorateurs de dégager
	broadcast(super.globalGroupName, "explorer", "degage!");

	// Commande d'administration
	afficheInfosBases();
    }
}
