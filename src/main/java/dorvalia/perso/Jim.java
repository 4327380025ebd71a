package dorvalia.perso;

import dorvalia.kernel.Percept;

public class Jim extends PersoBrain {


    final double repulsion = 300;

    public Jim(){
	super();
	super.globalRoleName = "explorer";
    }

    public void activate() {
	super.activate();
    }

    /**
     * The order is random heading, then the base's repulsion, then fleeing. The last setHeading
     * before move() wins.
     */
    public void doIt(){

	super.doIt();

	super.detectedEntities = getPercepts();

	// Je rapporte les bases ennemies que je vois
	for (int i = 0; i < super.detectedEntities.length; i++) {
	    Percept p = super.detectedEntities[i];
	    if (p.getPerceptType().equals("Home") && !p.getTeam().equals(this.getTeam())) {
		broadcast(super.globalGroupName, "home", "localise",
			  Double.toString(p.getX()), Double.toString(p.getY()));
	    }
	}

	// je bouge d'abord au hasard
	if(!isMoving()) randomHeading();

	// je réagis à l'éventuelle demande de la base de m'écarter
	for(int i=0; i<super.nbMails; i++){
	    // Only a request sent from within 300 applies. Negating the sender's relative offset turns
	    // away from it.
	    if(super.mails[i].getAct().equals("degage!")){
		if(getDistSender(super.mails[i]) < repulsion)
		    setHeading(towards(-super.mails[i].getFromX(),
				       -super.mails[i].getFromY()));
	    }
	}

	// si je vois un lanceur de roquette ennemi très proche, je le fuis

	super.detectedEntities = getPercepts();

	for (int i = 0; i < super.detectedEntities.length; i++) {
	    Percept p = super.detectedEntities[i];
	    if (p.getPerceptType().equals("RocketLauncher") && !p.getTeam().equals(this.getTeam())) {
		// An enemy launcher within 80 makes this agent veer 75 or 105 degrees to either side, each
		// with equal odds, so it never heads straight at or straight away from it. For example,
		// 300 + 105 becomes 45 after % 360.
		if(getDist(p.getX(), p.getY()) < launcherDetectionRange){
		    double direction = towards(p.getX(), p.getY());
		    double aleaRot = Math.random();
		    double newDirection = direction;
		    if(aleaRot < 0.25)
			newDirection = direction + 75;
		    else if(aleaRot < 0.5)
			newDirection = direction + 105;
		    else if(aleaRot < 0.75)
			newDirection = direction - 105;
		    else
			newDirection = direction - 75;
		    setHeading(newDirection%360);
		}
	    }
	}

	move();
    }

}
