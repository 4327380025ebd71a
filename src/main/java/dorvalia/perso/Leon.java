package dorvalia.perso;

import madkit.kernel.AgentAddress;

import dorvalia.kernel.Percept;

public class Leon extends PersoBrain {

    final String roleName = "launcher";
    final int maxDist = 70;
    final int bloque = 3;

    private boolean hasJustRecrut;
    private String myGroup;
    private int sansRienFaire;
    private boolean hasJustLaunch;

    public Leon(){
	super();
	super.globalRoleName = "launcher";
	hasJustRecrut = false;
    }

    public void activate() {
	super.activate();

	// A new launcher starts as an unassigned member of the shared pool.
	if (!isGroup(ANPE))
	    createGroup(false, ANPE, null, null);
	requestRole(ANPE, CHOMEUR, null);

    }

    public void end(){
	broadcast(myGroup, roleName, "licenciement");
	broadcast(super.globalGroupName, "home", "je meurs");
    }

    /**
     * Dismissal takes priority and ends the turn. A recruiter sends "recrut" to the nearest
     * "position" reply, or otherwise repeats its offer. A pool member joins on "recrut", otherwise
     * answers the first "offre", and otherwise founds its own group as leader.
     */
    public void regroup(){

	// si on m'a licencié, je me réinscris à l'ANPE
	super.m = getMessageByAct("licenciement");
	if(super.m != null){
	    if (!isGroup(ANPE))
		createGroup(false, ANPE, null, null);
	    requestRole(ANPE, CHOMEUR, null);
	    println("Je me suis fait viré");
	    return;
	}
	
	if(hasJustRecrut) {
	    // Je viens de créer un groupe, je recrute le candidat le plus proche
	    println("j'attends un collègue");
	    
	    AgentAddress recrutement = null;
	    // Any real distance replaces this starting value, so the first reply always becomes the
	    // candidate.
	    double distMin = Double.MAX_VALUE;
	    for(int i=0; i < super.nbMails; i++){
		if(super.mails[i].getAct().equals("position")){
		    double dist = getDistSender(super.mails[i]);
		    if(dist < distMin){
			distMin = dist;
			recrutement = super.mails[i].getSender();
		    }
		}
	    }
	    if(recrutement != null){
		send(recrutement, "recrut", myGroup);
		hasJustRecrut = false;
	    }
	    else{
		
		// je n'ai pas de volontaire dans ma file d'attente.
		broadcast(ANPE, CHOMEUR, "offre", "");
		readMessage();
	    }
	}
	if(isInscrit(ANPE)){


	    //Voyons s'il ne recrute pas quelqu'un
	    for(int i=0; i<super.nbMails; i++){
		if(super.mails[i].getAct().equals("recrut")){
		    myGroup = super.mails[i].getArg1();
		    println("Je rejoins " + myGroup);
		    setLeader(false);
		    requestRole(myGroup, roleName, null);
		    leaveGroup(ANPE);
		    return;
		}
	    }

	    // Je ne suis pas recruteur
	    // J'accepte le rencrutement

	    for(int i=0; i<super.nbMails; i++){
		if(super.mails[i].getAct().equals("offre")){
		    send(super.mails[i].getSender(), "position");
		    return;
		}
	    }

	    //Je cherche à recruter
	    String newGroup = getNewGroup();
	    requestRole(newGroup, roleName, null);
	    myGroup = newGroup;
	    println("Je crée " + myGroup);
	    hasJustRecrut = true;
	    setLeader(true);
	    broadcast(ANPE, CHOMEUR, "offre", "");
	    readMessage();
	    leaveGroup(ANPE);
	    return;
	}
    }

    public void doIt(){

	super.doIt();
	
	regroup();

	// Le chef demande à la base où se trouve une base ennemie
	if(isLeader())
	    send(getAgentWithRole(super.globalGroupName, "home"), "where?");

	// Pas de mouvement, je bouge aléatoirement
	// si je n'ai pas lancé dans le tour précédent (i.e. si rien ne m'a poussé à bouger)
	if(!isMoving() && !hasJustLaunch) {
	    randomHeading();
	    move();
	    println("tentative de déblocage");
	    return;
	}
	else hasJustLaunch = false;

	if(!isLeader()){
	    // Je suis follower, je réagis au mail
	    
	    // Ordre de s'orienter
	    super.m = getMessageByAct("direction");
	    if(super.m != null){
		setHeading(Double.parseDouble(super.m.getArg1()));
		send(super.m.getSender(), "ok");
	    }

	    // Ordre de se rapprocher
	    super.m = getMessageByAct("rapproch");
	    if(super.m != null){
		setHeading(towards(super.m.getFromX(), super.m.getFromY()));
		send(super.m.getSender(), "ok");
	    }
	}

	// getFromX/getFromY are offsets from this agent, so their norm is the member's distance.
	// Beyond 70, the leader heads toward the member, tells it to close in, and skips choosing a
	// new objective.
	if(isLeader()){
	    // Je suis le général, j'informe les autres de la direction prise

	    boolean lesAutresOntSuivie = false;

	    super.m = getMessageByAct("ok");
	    if(super.m != null){
		// Si un membre est trop loin, je me dirige vers lui et lui demande de se rapprocher
		double distRapprochement = Math.sqrt(Math.pow(super.m.getFromX(), 2)
						     + Math.pow(super.m.getFromY(), 2));
		if(distRapprochement > maxDist){
		    setHeading(towards(super.m.getFromX(), super.m.getFromY()));
		    send(super.m.getSender(), "rapproch");
		    lesAutresOntSuivie = true;
		}
	    }

	    if(!lesAutresOntSuivie){
		// Tout le monde à bouger précedemment, je peux me redonner un nouvel objectif

		// Est-ce que quelqu'un connait la base ennemie ?
		super.m = getMessageByAct("localise");
		if(super.m != null){
		    println("La base m'indique x: " + super.m.getArg1()
			    + " y: " + super.m.getArg2());
		    // When the agent is within 80 of the reported base, it asks home to drop that entry;
		    // otherwise it heads there.
		    if(getDist(getCibleX(super.m),
			       getCibleY(super.m)) < launcherDetectionRange)
			send(super.m.getSender(), "remove", super.m.getArg1(), super.m.getArg2());
		    else
			setHeading(towards(getCibleX(super.m),
					   getCibleY(super.m)));
		}
	    }

	    // The heading is broadcast every turn so followers align with it.
	    broadcast(myGroup, roleName, "direction", Double.toString(getHeading()));
	    readMessage();
	}
	// Je me dirige vers la cible signalée par mes équipiers
	for( int i = 0; i < super.nbMails; i++){
	    // A reported target overrides any earlier heading. If several arrive, the last one wins.
	    if(super.mails[i].getAct().equals("attac")){
		setHeading(towards(getCibleX(super.mails[i]),
				   getCibleY(super.mails[i])));
	    }
	}
	move();

	super.detectedEntities = getPercepts();

	for (int i = 0; i < super.detectedEntities.length; i++) {
	    Percept p = super.detectedEntities[i];
	    if (p.getPerceptType().equals("RocketLauncher") && !p.getTeam().equals(this.getTeam())) {
		// It fires only when no perceived entity obstructs the line to the target.
		boolean success = true;
		for (int k = 0; k < super.detectedEntities.length; k++)
		    if (obstruct(super.detectedEntities[k], p) )
			success = false;
		if (success){
		    launchRocket(towards(p.getX(), p.getY()));
		    hasJustLaunch = true;
		    // je prévient tous les équipiers de la cible à attaquer
		    broadcast(myGroup, roleName, "attac", Double.toString(p.getX()), Double.toString(p.getY()));
		    readMessage(); // je purge les ok
		    // Only one rocket is fired per turn.
		    return; // je fait une action à la fois
		}

	    }
	    if (p.getPerceptType().equals("Home") && !p.getTeam().equals(this.getTeam())) {
		// je préviens la base de cette découverte
		broadcast(super.globalGroupName, "home", "localise2",
			  Double.toString(p.getX()), Double.toString(p.getY()));
		boolean success = true;
		for (int k = 0; k < super.detectedEntities.length; k++)
		    if (obstruct(super.detectedEntities[k], p) )
			success = false;
		if (success){
		    launchRocket(towards(p.getX(), p.getY()));
		    hasJustLaunch = true;
		    broadcast(myGroup, roleName, "attac", Double.toString(p.getX()), Double.toString(p.getY()));
		    readMessage(); // je purge les ok potentiels
		    return;
		}
	    }
	}
    }

}
