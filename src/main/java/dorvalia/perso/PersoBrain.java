/*
 * Base agent brain for a team. Each turn, doIt ages the agent and reads the inbox into a fixed
 * mail array, which the helpers then search by act. Subclasses queue scored candidate actions with
 * addAction, and doBestAction runs the best one and empties the queue. activate joins the
 * team-wide group and requests globalRoleName in it.
 */
package dorvalia.perso;

import madkit.kernel.AbstractAgent;

import dorvalia.kernel.Brain;
import dorvalia.kernel.Percept;
import dorvalia.kernel.DorvaliaMessage;

public class PersoBrain extends Brain {
	static int maxMails=1000;
	static int maxActions=20;
	final int MOVE=0;
	final int FIGHT=1;
	final int DIR=2;
	final double launcherDetectionRange=80;
	final String ANPE="ANPE";
	final String CHOMEUR="chomeur";
	protected String globalGroupName="dorvalia-";
	/**
	 * Holds the messages read by the latest checkMail; only the first nbMails entries are valid.
	 */
	protected DorvaliaMessage mails[];
	protected String globalRoleName;
	protected int nbMails;
	protected int age=0;
	
	/**
	 * Parallel arrays in which index i gives one action's code, its two arguments and its score;
	 * at most maxActions entries fit between two doBestAction calls.
	 */
	protected int actions[];
	protected double args1[];
	protected double args2[];
	protected int values[];
	protected int nbActions;
	
	protected boolean hasGoodDir;
	protected String myGroup;
	protected String roleName;
	protected boolean leader;
	protected DorvaliaMessage m;
	protected double detectionRange;
	protected Percept[] detectedEntities;
	
	
	
	
//Constructeur	
	
public PersoBrain(){
	super();
	mails = new DorvaliaMessage[maxMails];
	actions=new int[maxActions];
	args1=new double[maxActions];
	args2=new double[maxActions];
	values=new int [maxActions];
	
	nbActions=0;
}

//Fin constructeur






//Fonctions personnelles
protected double getDist(double dx,double dy){
	return Math.sqrt(Math.pow(dx,2)+Math.pow(dy,2));
}


protected void setLeader(boolean val){
	this.leader=val;

}

protected boolean isLeader(){
	return this.leader;
}

protected double getDistSender(DorvaliaMessage msg){
	return Math.sqrt(Math.pow(msg.getFromX(), 2)+Math.pow(msg.getFromY(),2));
}



/**
 * Smallest gap in degrees between two headings, e.g. 350 and 10 give min(340, 20) = 20.
 */
protected double diffAngle(double angle1,double angle2){
	double d=Math.abs(angle1-angle2);
	return (d<360-d)?d:360-d;
}

/**
 * True only for a teammate within 35 degrees of the target's bearing; distances are not compared.
 */
protected boolean obstruct(Percept obstacle,Percept cible){

	if(!obstacle.getTeam().equals(this.getTeam())) return false;
	double limite=35;
	double angleCible=this.towards(cible.getX(), cible.getY());
	double angleObstacle=this.towards(obstacle.getX(), obstacle.getY());
	double diffAngle=this.diffAngle(angleCible,angleObstacle);
	if(diffAngle<limite){
		//Cible cachee
		println("Risque de bavure");
		return true;
	}else{
		return false;
	}
}

/**
 * Returns false if a "first" message arrived this turn; otherwise it broadcasts "first" to its own
 * group and role and returns true.
 */
protected boolean isFirst(){

	for(int i=0;i<nbMails;i++){
		if(this.mails[i].getAct().equals("first")){
			return false;
		}
	}
	broadcast(this.myGroup,this.roleName,"first");
	readMessage();
	println("Chuis le premier");
	return true;
}

protected void addAction(int act,double arg1,double arg2,int val){
	actions[nbActions]=act;
	args1[nbActions]=arg1;
	args2[nbActions]=arg2;
	values[nbActions]=val;
	nbActions++;
}

/**
 * Takes the first entry with the highest score above zero, so scores 3, 5, 5 select index 1; if no
 * score is positive, it just moves on the current heading.
 */
protected void doBestAction(){
	int valMaxi=0;
	int maxi=-1;
	println("------début--------");
	for(int i=0;i<nbActions;i++){
		if(values[i]>valMaxi){ 

		println(" "+actions[i]+" "+values[i]);
		valMaxi=values[i];
		maxi=i;
		}
		
	}
	println("--------fin---------");
	if(maxi==-1){
		nbActions=0;
		this.move();
		return;
	}
	switch (actions[maxi]){
	case MOVE:{
		println("MOVE");
		// For MOVE, the two arguments are target coordinates.
		this.setHeading(this.towards(args1[maxi],args2[maxi]));
		this.move();
		break;	
		}
	case FIGHT : {
		println("FIGHT");
		// FIGHT fires toward the point without moving.
		this.launchRocket(this.towards(args1[maxi], args2[maxi]));
		
		break;
		}
	case DIR:{
		println("DIR");
		// For DIR, arg1 is used directly as the heading.
		this.setHeading(args1[maxi]);
		this.move();
		break;
		}
		}
	// Clearing the queue here limits queued actions to the current turn.
	nbActions=0;
}

protected void checkMail(){
	int i=0;
	nbMails=0;
	// Reads at most maxMails messages each call, as many as the array holds; the rest wait in the
	// inbox for the next call.
	while(i<maxMails && (mails[i]=this.readMessage())!=null){
		i++;
		nbMails++;
	}
}

protected DorvaliaMessage getMessageByAct(String str){
	for(int i=0;i<nbMails;i++){
		if(this.mails[i].getAct().equals(str)) return mails[i];
	}
	return null;
}

protected double getCibleX(DorvaliaMessage msg){
	// The target is sent as an offset from the sender, e.g. fromX 100 and arg1 "20" give 120.
	return msg.getFromX()+Double.parseDouble(msg.getArg1());
}

protected double getCibleY(DorvaliaMessage msg){
	return msg.getFromY()+Double.parseDouble(msg.getArg2());
}

//Fin fonctions personnelles





//Fonctions sur le kern



	public void activate(){
		//Creation des groupes
		globalGroupName+=getTeam();
		if(!isGroup(globalGroupName)){
			createGroup(false,globalGroupName, null, null);
		}
		// The group name now ends with the team, so each team shares its own group.
		requestRole(globalGroupName,globalRoleName, null);
		println("Hello, i am a "+globalRoleName);

	}



	/**
	 * Tries Patrol+0 to Patrol+999, creates the first unused one and returns its name, or "" if
	 * all are taken.
	 */
	public String getNewGroup(){
	for (int i=0;i<1000;i++){
		String newGroup = "Patrol+"+i;
		
		if (!isGroup(newGroup)){
			createGroup(false,newGroup, null, null);
			return (newGroup);
		}
	}
	println("WARNING: no more group name free");
	return("");
}

public boolean isInscrit(String group){
	String[] myGroups = getMyGroups();
	for (int i = 0; i < (myGroups.length);i++){
		if (myGroups[i].equals(group)){
			return(true);
		}
	}
	return(false);
}

public void doIt(){
	age++;
	// Refreshes mails every turn, so subclasses should call this before reading mails.
	checkMail();
}

//Fin fonctions sur le kern

}
