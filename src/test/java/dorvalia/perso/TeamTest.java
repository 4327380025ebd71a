/*
 * Tests the team's brains by building small matches, placing robots at chosen points, calling
 * start() to activate them and step() to run turns, then checking printed output, mailboxes,
 * headings and group membership. Each test gets a new Match, whose constructor resets the shared
 * organisation, so groups never carry over between tests. Plain Brain "spies" do nothing on their
 * own turn, so a test sends or broadcasts through them as a teammate would and reads the replies
 * from their mailbox.
 */
package dorvalia.perso;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import dorvalia.example.PlayMatch;
import dorvalia.kernel.Brain;
import dorvalia.kernel.DorvaliaMessage;
import dorvalia.kernel.Match;
import dorvalia.kernel.Percept;
import madkit.kernel.AgentAddress;

/** One test a job of ../shared/JOBS.md, in its order, then the rules they rest on. */
public class TeamTest {

    /**
     * The group every bleu brain is expected to join with its role, per
     * eachBrainJoinsItsTeamWithItsRole.
     */
    static final String G = "dorvalia-bleu";
    /**
     * JUnit 4 builds one TeamTest per test method, so each test starts from its own fresh Match.
     */
    final Match match = new Match();

    /**
     * A bare Explorer-kind Brain with sight 160, whose empty doIt() means it acts only when the
     * test calls it.
     */
    Brain spy(String team, double x, double y){
	Brain spy = new Brain();
	match.add(spy, "Explorer", team, x, y);
	return spy;
    }

    Leon leon(double x, double y){
	Leon leon = new Leon();
	match.add(leon, "RocketLauncher", "bleu", x, y);
	return leon;
    }

    /** A bleu home at (40,150) and, 50 below it, a plain brain that talks to it. */
    Brain homeAndSpy(){
	// The home is added first, so it is robot 0 and is named "bleu Maison 0".
	match.add(new Maison(), "Home", "bleu", 40, 150);
	Brain spy = spy("bleu", 40, 200);
	match.start();
	return spy;
    }

    /**
     * Set by spyOnAFoundingLeader so that later assertions can read the Leon's heading.
     */
    Leon leon;

    /** Starts the match with a bleu Leon at (200,150) that founds Patrol+0 in the first turn, and a
     *  plain brain at (40,150) that is its home and then joins its group. */
    Brain spyOnAFoundingLeader(){
	// Added first, so its role in G is held before the first step, when the Leon at distance 160
	// founds Patrol+0.
	Brain spy = spy("bleu", 40, 150);
	leon = leon(200, 150);
	match.start();
	spy.requestRole(G, "home", null);
	match.step();
	spy.requestRole("Patrol+0", "launcher", null);
	return spy;
    }

    /**
     * Restores System.out in finally even when run throws, for example an assertion failing inside
     * it, so later tests still print to the console.
     */
    static String printed(Runnable run){
	PrintStream out = System.out;
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
	try { run.run(); } finally { System.setOut(out); }
	return bytes.toString(StandardCharsets.UTF_8);
    }

    /** Reads the whole mailbox, a line a message: act arg1 arg2. */
    static String inbox(Brain brain){
	// Stops when readMessage() returns null, so it also empties the mailbox. Tests call it just to
	// discard earlier mail, and absent arguments show as "null".
	StringBuilder mail = new StringBuilder();
	for (DorvaliaMessage m; (m = brain.readMessage()) != null; )
	    mail.append(m.getAct() + " " + m.getArg1() + " " + m.getArg2() + "\n");
	return mail.toString();
    }

    @Test public void matchPlaysBothSidesAndPrintsTheOutcome(){
	// With three bleu robots plus four launchers, bleu adds seven robots (0 to 6), so the rouge
	// home is robot 7. The outcome line comes last, and the TreeMap orders bleu before rouge.
	String out = printed(() -> PlayMatch.main(new String[]{"3"}));
	assertTrue(out.contains("bleu Maison 0: Hello, i am a home"));
	assertTrue(out.contains("rouge Maison 7: Hello, i am a home"));
	assertTrue(out.endsWith("No home fell in 3 turns; robots left: {bleu=7, rouge=7}" + System.lineSeparator()));
    }

    @Test public void eachBrainJoinsItsTeamWithItsRole(){
	Maison home = new Maison();
	Jim jim = new Jim();
	Leon leon = new Leon();
	match.add(home, "Home", "bleu", 40, 150);
	match.add(jim, "Explorer", "bleu", 80, 150);
	match.add(leon, "RocketLauncher", "bleu", 120, 150);
	String out = printed(match::start);
	String[] roles = {"home", "explorer", "launcher"};
	PersoBrain[] brains = {home, jim, leon};
	for (int i = 0; i < 3; i++){
	    assertEquals(brains[i].getName(), String.valueOf(home.getAgentWithRole(G, roles[i])));
	    assertTrue(out.contains(brains[i].getName() + ": Hello, i am a " + roles[i]));
	}
	assertEquals(String.valueOf(leon.getAgentWithRole("ANPE", "chomeur")), leon.getName());
	assertArrayEquals(new String[]{G}, jim.getMyGroups());
    }

    @Test public void explorerReportsAnEnemyHomeToItsOwnHome(){
	match.add(new Maison(), "Home", "bleu", 40, 150);
	match.add(new Jim(), "Explorer", "bleu", 200, 150);
	match.add(new Maison(), "Home", "rouge", 300, 150);
	match.start();
	// The enemy home is 100 to the right of the explorer and 260 to the right of the bleu home.
	// The expected base (260,0) is therefore placed relative to the bleu home, which is the only
	// one to print it.
	String out = printed(() -> { match.step(); match.step(); });
	assertTrue(out.contains("bleu Maison 0: Base x: 260.0 y: 0.0 nb:0"));
	assertFalse(out.contains("rouge Maison 2: Base"));
    }

    @Test public void explorerTurnsAtRandomAwayFromItsHomeAndAsideFromLaunchers(){
	match.add(new Maison(), "Home", "bleu", 40, 150);
	Jim near = new Jim(), far = new Jim(), hunted = new Jim();
	match.add(near, "Explorer", "bleu", 200, 150);
	match.add(far, "Explorer", "bleu", 370, 150);
	match.add(hunted, "Explorer", "bleu", 370, 230);
	match.add(new Leon(), "RocketLauncher", "rouge", 370, 280);
	match.start();
	match.step();
	// near is 160 from its home, exactly its sight. far is 330 away and sees no home. hunted has
	// the rouge launcher 50 below it, at heading 90, and must end up 75 or 105 degrees off that
	// heading.
	assertEquals(0, near.getHeading(), 0);
	assertNotEquals(0, far.getHeading(), 0);
	double veer = hunted.diffAngle(hunted.getHeading(), 90);
	assertTrue("veered " + veer, Math.abs(veer - 75) < 1e-9 || Math.abs(veer - 105) < 1e-9);
    }

    @Test public void homeKeepsTheReportedBasesAndTheirNeighbours(){
	Brain spy = homeAndSpy();
	// A message carries the sender's offset from the receiver, here (0,50), so (100,0) is expected
	// back as (100,50). The reading (103,-3) lands within 5 of it on both axes and is merged away.
	spy.broadcast(G, "home", "localise", "100", "0");
	spy.broadcast(G, "home", "localise", "103", "-3");
	spy.broadcast(G, "home", "localise2", "200", "0");
	String out = printed(match::step);
	assertTrue(out.contains("Base x: 100.0 y: 50.0 nb:0") && out.contains("Base x: 200.0 y: 50.0 nb:1"));
	assertFalse(out.contains("103.0"));
	spy.broadcast(G, "home", "je meurs");
	spy.broadcast(G, "home", "remove", "100.0", "50.0");
	out = printed(match::step);
	assertTrue(out.contains("Base x: 200.0 y: 50.0 nb:0"));
	assertFalse(out.contains("Base x: 100.0"));
	// Sends one more than maxMails in a single turn, and the home must still record the base.
	for (int i = 0; i <= PersoBrain.maxMails; i++) spy.broadcast(G, "home", "localise", "300", "0");
	assertTrue(printed(match::step).contains("Base x: 300.0 y: 50.0 nb:0"));
    }

    @Test public void homeAnswersWhereWithTheNearestBaseCountingNeighbours(){
	Brain spy = homeAndSpy();
	AgentAddress home = spy.getAgentWithRole(G, "home");
	spy.send(home, "where?");
	match.step();
	assertNull(spy.readMessage());
	// These are stored as (0,100) with one neighbour and (0,-100) with none. Both are 100 from the
	// home, but a neighbour adds 200, giving 300 against 100, so (0,-100) is the answer.
	spy.broadcast(G, "home", "localise2", "0", "50");
	spy.broadcast(G, "home", "localise", "0", "-150");
	spy.send(home, "where?");
	match.step();
	assertEquals("localise 0.0 -100.0\n", inbox(spy));
    }

    @Test public void homeTellsItsExplorersToClearTheWayEveryTurn(){
	Brain spy = homeAndSpy();
	spy.requestRole(G, "explorer", null);
	match.step();
	match.step();
	assertEquals("degage! null null\ndegage! null null\n", inbox(spy));
    }

    @Test public void launchersFoundRecruitTheNearestAndAreDismissed(){
	Leon founder = leon(200, 150), nearer = leon(220, 150), farther = leon(240, 150);
	match.start();
	// The founder acts first in each step. The launcher 20 away joins its Patrol+0, and the one 40
	// away ends up in a patrol of its own.
	String out = printed(() -> { match.step(); match.step(); });
	assertTrue(out.contains("Je crée Patrol+0") && out.contains(nearer.getName() + ": Je rejoins Patrol+0"));
	assertArrayEquals(new String[]{G, "Patrol+0"}, nearer.getMyGroups());
	assertArrayEquals(new String[]{G, "Patrol+1"}, farther.getMyGroups());
	founder.broadcast("Patrol+0", "launcher", "licenciement");
	match.step();
	assertTrue(nearer.isInscrit("ANPE"));
    }

    @Test public void leaderAsksHomeHeadsForTheBaseAndCallsBackAFarFollower(){
	Brain spy = spyOnAFoundingLeader();
	AgentAddress leader = spy.getAgentWithRole(G, "launcher");
	// The sender's offset from the leader is (-160,0), so the point lies 140 to the leader's
	// right, and its heading is expected near 0.
	spy.send(leader, "localise", "300", "0");
	match.step();
	assertEquals(0, leon.diffAngle(leon.getHeading(), 0), 1);
	assertEquals("where? null null\nwhere? null null\ndirection " + leon.getHeading() + " null\n", inbox(spy));
	spy.send(leader, "localise", "200", "0");
	match.step();
	assertTrue(inbox(spy).contains("remove 200 0"));
	spy.send(leader, "ok");
	match.step();
	// The spy lies to the leader's left, at heading 180, and is the member told "rapproch".
	assertEquals(180, leon.getHeading(), 1);
	assertTrue(inbox(spy).contains("rapproch"));
    }

    @Test public void followerTakesTheHeadingClosesInAndAnswersOk(){
	Brain spy = spy("bleu", 100, 150);
	Leon leon = leon(200, 150);
	match.start();
	AgentAddress follower = spy.getAgentWithRole("ANPE", "chomeur");
	spy.broadcast("ANPE", "chomeur", "offre", "");
	match.step();
	spy.createGroup(false, "G", null, null);
	spy.requestRole("G", "launcher", null);
	spy.send(follower, "recrut", "G");
	match.step();
	spy.send(follower, "direction", "90");
	match.step();
	assertEquals(90, leon.getHeading(), 0);
	spy.send(follower, "rapproch");
	match.step();
	assertEquals(180, leon.getHeading(), 5);
	assertEquals("position null null\nok null null\nok null null\n", inbox(spy));
    }

    @Test public void launcherFiresAtAnEnemyHomeTellsGroupAndHomeAndMembersFollowAttacks(){
	Maison enemyHome = new Maison();
	// Added before spyOnAFoundingLeader, so it takes robot number 0. It stands 60 to the right of
	// the Leon, within both its rocket range and its sight.
	match.add(enemyHome, "Home", "rouge", 260, 150);
	Brain spy = spyOnAFoundingLeader();
	inbox(spy);
	String out = printed(match::step);
	assertTrue(out.contains(leon.getName() + " fires at") && out.contains("hits " + enemyHome.getName()));
	String mail = inbox(spy);
	assertTrue(mail.contains("localise2 ") && mail.contains("attac "));
	spy.send(spy.getAgentWithRole(G, "launcher"), "attac", "0", "-100");
	match.step();
	// The point given is (0,-100) from the spy, which is (-160,-100) from the leader. atan2 of
	// that gives 180 + 32 = 212 degrees.
	assertEquals(212, leon.getHeading(), 2);
    }

    @Test public void destroyedLauncherDismissesItsGroupAndTellsItsHome(){
	Brain enemy = spy("rouge", 240, 150);
	Brain spy = spyOnAFoundingLeader();
	inbox(spy);
	// The enemy sees the Leon 40 away but not the spy 200 away, so index 0 is the Leon. Four hits
	// use up all four of its energy.
	Percept target = enemy.getPercepts()[0];
	String out = printed(() -> { for (int i = 0; i < 4; i++) enemy.launchRocket(enemy.towards(target.getX(), target.getY())); });
	assertTrue(out.contains(leon.getName() + " is destroyed"));
	assertEquals("licenciement null null\nje meurs null null\n", inbox(spy));
    }

    @Test public void bestActionWinsEarliestOnATieAndTheQueueEmpties(){
	PersoBrain brain = new PersoBrain();
	match.add(brain, "RocketLauncher", "bleu", 200, 150);
	spy("rouge", 250, 150);
	brain.addAction(brain.MOVE, 0, -50, 1);
	brain.addAction(brain.DIR, 90, 0, 3);
	brain.addAction(brain.FIGHT, 50, 0, 3);
	// DIR and FIGHT share priority 3, and the earlier DIR must win, setting heading 90.
	brain.doBestAction();
	assertEquals(90, brain.getHeading(), 0);
	brain.addAction(brain.FIGHT, 50, -2, 2);
	brain.addAction(brain.MOVE, 0, -50, 1);
	// FIGHT at priority 2 must beat MOVE at priority 1 and hit the rouge spy 50 to the right.
	assertTrue(printed(brain::doBestAction).contains("hits rouge"));
	brain.addAction(brain.MOVE, 0, -50, 1);
	brain.doBestAction();
	// towards(0,-50) is atan2(-50,0) + 360 = 270.
	assertEquals(270, brain.getHeading(), 1e-9);
	brain.addAction(brain.DIR, 0, 0, 0);
	brain.doBestAction();
	assertEquals(270, brain.getHeading(), 1e-9);
	assertTrue(brain.isMoving());
    }

    @Test public void onlyTheFirstToAskIsFirst(){
	PersoBrain first = new PersoBrain(), second = new PersoBrain();
	match.add(first, "RocketLauncher", "bleu", 200, 150);
	match.add(second, "RocketLauncher", "bleu", 220, 150);
	for (PersoBrain brain : new PersoBrain[]{first, second}){
	    // Both brains join role r of group g in that order, so first heads the holder list.
	    brain.myGroup = "g";
	    brain.roleName = "r";
	    brain.createGroup(false, "g", null, null);
	    brain.requestRole("g", "r", null);
	}
	assertTrue(printed(() -> assertTrue(first.isFirst())).contains("Chuis le premier"));
	assertNull(first.readMessage());
	match.step();
	assertFalse(second.isFirst());
    }

    // The rules the jobs rest on

    @Test public void basesMergeWithinFiveAndPayTwoHundredPerNeighbourAddedOnce(){
	Coordonees base = new Coordonees(0, 0);
	// Two bases are equal when each axis differs by less than 5: (4.9,-4.9) matches, while 5 on
	// either axis does not.
	assertTrue(base.equals(new Coordonees(4.9, -4.9)));
	assertFalse(base.equals(new Coordonees(5, 0)));
	assertFalse(base.equals(new Coordonees(0, -5)));
	Brain a = spy("bleu", 100, 100), b = spy("bleu", 200, 100);
	a.createGroup(false, "g", null, null);
	a.requestRole("g", "a", null);
	b.requestRole("g", "b", null);
	base.addVoisin(a.getAgentWithRole("g", "a"));
	base.addVoisin(a.getAgentWithRole("g", "a"));
	base.addVoisin(a.getAgentWithRole("g", "b"));
	// The same address added twice counts once.
	assertEquals(2, base.getNbVoisins());
	// The distance is 100, plus 200 for each of the 2 neighbours, giving 500.
	assertEquals(500, base.distTo(new Coordonees(60, 80)), 1e-9);
    }

    @Test public void angleGapsAreTheShortestWayAcrossZero(){
	PersoBrain brain = new PersoBrain();
	assertEquals(20, brain.diffAngle(350, 10), 0);
	assertEquals(20, brain.diffAngle(10, 350), 0);
	assertEquals(180, brain.diffAngle(90, 270), 0);
    }

    @Test public void onlyATeammateWithin35DegreesOfTheLineBlocksAShot(){
	PersoBrain shooter = new PersoBrain();
	match.add(shooter, "RocketLauncher", "bleu", 200, 150);
	spy("rouge", 260, 150);
	spy("bleu", 230, 170);
	spy("bleu", 230, 122);
	spy("rouge", 230, 140);
	Percept[] seen = shooter.getPercepts();
	// Seen in the order the robots were added: [0] is the target at (60,0). [1] at (30,20) lies
	// 33.7 degrees off the line and blocks. [2] at (30,-28) lies 43 degrees off and does not. [3]
	// is an enemy and never blocks.
	assertTrue(shooter.obstruct(seen[1], seen[0]));
	assertFalse(shooter.obstruct(seen[2], seen[0]));
	assertFalse(shooter.obstruct(seen[3], seen[0]));
    }

    @Test public void removingABaseDropsOneEntryPerCall(){
	Maison home = new Maison();
	home.addBase(0, 0);
	home.addBase(6, 0);
	// The point (3,0) is within 5 of both bases, but only (6,0) is to go.
	home.removeBase(3, 0);
	String out = printed(home::afficheInfosBases);
	assertTrue(out.contains("Base x: 0.0 y: 0.0"));
	assertFalse(out.contains("Base x: 6.0"));
    }

    @Test public void aNewGroupTakesTheFirstFreePatrolName(){
	PersoBrain brain = new PersoBrain();
	brain.createGroup(false, "Patrol+0", null, null);
	brain.createGroup(false, "Patrol+2", null, null);
	assertEquals("Patrol+1", brain.getNewGroup());
	// The name returned first now counts as taken, so the next call skips to Patrol+3.
	assertEquals("Patrol+3", brain.getNewGroup());
    }
}
