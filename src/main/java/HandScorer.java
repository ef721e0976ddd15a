import java.util.Hashtable;

/**
 * Scores a winning hand.
 */

public class HandScorer
{
	protected CardList concealedKongs, hand, openKongs, exposed, scoredGroups;
	protected CardList flowers = new CardList();
	// the group a seat offers with its claim: a pong's or chi's hand tiles, or a tile to add to a pong
	protected CardList extraTiles = new CardList();

	//一些算番规则的辅助
	private Tile pairTile;
	/**
	 * Parallel to scoreValues: entry i of each belongs to the same item, and addItem indexes both.
	 * Both arrays must stay 38 long and in the same order.
	 */
	static final public String[] scoreLabels =
	{
		"庄家一台", "抢杠一台", "门清自摸三台", "门清一台", "自摸一台", "断幺九一台",
		"杠上开花一台", "海底捞月一台", "全求人两台", "混一色四台", "清一色八台",
		"字一字八台", "天胡十六台", "天听八台", "小四喜八台", "大四喜十六台", "风一台",
		"小三元四台", "大三元八台", "红中一台", "清发一台", "白板一台",
		"花一色两台", "花一台", "花两台", "一盃口一台", "二盃口二台", "混老头四台",
		"清老头八台", "混全带么两台", "纯全带么四台", "三色同顺一台", "三色同刻一台",
		"一条龙一台", "三暗刻两台", "四暗刻六台", "五暗刻八台", "碰碰胡四台"
	};
	static final private int[] scoreValues =
	{
		1, 1, 3, 1, 1, 1, 1, 1, 2, 4, 8, 8, 16, 8, 8, 16, 1, 4, 8,
		1, 1, 1,   2, 1, 2,   1, 2, 4, 8, 2, 4, 1,
		1, 1, 2, 6, 8, 4
	};

	public HandScorer()
	{
		exposed = new CardList();
		claimedTiles = new CardList();
		scoredGroups = new CardList();
		concealedKongs = new CardList();
		openKongs = new CardList();
		suitsPresent = new boolean[4];
		singles = new CardList();
		tripletHeads = new CardList();
		runHeads = new CardList();
		bestResult = new CardList();
		recordedLeft = new CardList();
		recordedRight = new CardList();
	}
	protected boolean robbedKong; //抢杠
	protected boolean afterKong; //杠后补牌，打出下一张牌前为 true
	public static MahjongScorer calculator;
    
    protected Tile lastTile;	//最后摸到的牌
    protected Tile currentTile;	//最近一次查找顺子所用的牌
    protected int seat, roundCount, claimCount;
    protected boolean hasDiscarded;
	
	private CardList results;
	private CardList recordedLeft, recordedRight; //records eliminated runs (left) and triplets (right)
	public static StringBuffer log = new StringBuffer("");
	public static int totalScore = 0;
	
	
	// Temporary variables, cleared in scoreHand
	// These are used during the hand analysis.
	private boolean[] suitsPresent;  // simple suits w, t, b, plus "honors" -> 4
	private CardList singles;  // first tile of each honor group in hand other than the pair
	private CardList tripletHeads; // heads of triplets removed so far during analysis
	private CardList runHeads; // heads of runs removed so far during analysis
	private CardList bestResult;

	
	private Tile pair;
	private boolean recording = false;
	private void addItem(int index)
	{
		results.addElement(createScoreItem(scoreLabels[index], scoreValues[index]));
	}
	/**
	 * Looks for run heads at ranks 1, 4 and 7 in the same suit of a 27-slot histogram.
	 */
	private boolean hasFullStraight(int[] hist)
	{
		//检测同一花色中是否有1、4、7开头的顺子（一条龙）
		int i =0;
		do {
			if (hist[i*9] > 0 && hist[i*9+3] > 0 && hist[i*9+6] > 0)
			{
				return true;
			}
			else i++;
		} while (i < 3);
		return false;
	}
	protected boolean matchesClaimed(Tile t)
	{
		//已经碰或吃过的，用下面的与它同根同种的直接算有碰吃
		for (int i = 0; i < claimedTiles.size(); i++)
		{
			if (t.sameType(claimedTiles.elementAt(i)))
				return true;
		}
		return false;
	}
	/**
	 * A size of 2 modulo 3 means the list must hold the pair. For 5 tiles, each rank is tried as
	 * the pair and the remaining 3 must decompose.
	 */
	protected boolean isCompleteHand(CardList cl)
	{
		if (cl.size() % 3 == 2)
		{
			//The pair tested is irrelevant as long as it is any pair in a
			//suit containing a pair.
			for (int i = 1; i <= 9; i++)
			{
				CardList newCl = removeOfRank(cl, i);
				if (newCl.size() % 3 == 0 && canDecompose(newCl))
					return true;
			}
			return false;
		}
		else
			return canDecompose(cl);
	}
	protected CardList claimedTiles, meldList;
	/**
	 * Needs exactly one of the ten suit bins with size 2 modulo 3, which holds the pair. Any other
	 * remainder fails. Only the three simple suits are decomposed. recording is reset to false on
	 * every exit.
	 */
	protected boolean isWinningWith(CardList hand, Tile t)
	{
		if (!WindTile.taiwanRules && isSevenPairs(hand))
			return true;
		
		// Check each possible pair.  If none is found, not a win.
		// Also, a suit with a dangling pair would fail.
		recording = true;
		if (recordedLeft != null)
			recordedLeft.removeAllElements();
		if(recordedRight != null)
			recordedRight.removeAllElements();
		
		CardList[] subhands = splitBySuit(hand);
		int pairs = 0;
		for (int i = 0; i < 10; i++)
		{
			int rem = subhands[i].size() % 3;
			if (rem == 2)
			{
				if (i >= 3)
					pairTile = new Tile(i+106);
				if (++pairs > 1)
				{
					recording = false;
					return false;
				}
				else
					continue;
			}
			else if (rem != 0)
			{
				recording = false;
				return false;
			}
		}
		if (pairs == 0)
		{
			recording = false;
			return false;
		}
		for (int i = 0; i < 3; i++)
			if (!isCompleteHand(subhands[i]))
			{
				recording = false;
				return false;
			}
		recording = false;
		return true;
	}
	/**
	 * Tries a triplet before a run. While recording, removeTriplet and removeRun push the head
	 * onto recordedRight or recordedLeft, and the failed branch pops it, so only heads of the
	 * successful decomposition remain.
	 */
	protected boolean canDecompose(CardList cl)
	{
		if (cl.size() == 0)
			return true;
		boolean success = false;
		CardList trims = removeTriplet(cl);
		if (trims.size() % 3 == 0)
			success = canDecompose(trims);
		if (recording && (!success || trims.size() % 3 != 0))
			recordedRight.removeElement(recordedRight.lastElement());
		if (!success)
		{
			trims = removeRun(cl);
			if (trims.size() % 3 == 0)
				success = canDecompose(trims);
			if ((!success || trims.size() % 3 != 0) && recording)
				recordedLeft.removeElement(recordedLeft.lastElement());
		}
		return success;
	}
	private int countRank(CardList cl, int rank)
	{
		//Returns the number of tiles of the given rank.
		 
		int count = 0;
		for (int i = 0; i < cl.size(); i++)
		{
			Tile itemp = (Tile)cl.elementAt(i);
			if (itemp.rank == rank)
				count++;
		}
		return count;
		
	}
	private int countDragonBonus(CardList hand, CardList exposed, CardList groups)
	{
		int count = countDragonGroups(exposed) + countDragonGroups(groups);
		//the declared groups have been counted, now count the tiles in hand
		for (int i = 0; i < hand.size(); i++)
		{
			Tile itemp = (Tile)hand.elementAt(i);
			if (itemp.suitKind == 4 && itemp.rank >= 5) count++;
		}
		return count;
	}
	private int countDragonGroups(CardList groups)
	{
		int count = 0;
		for (int i = 0; i < groups.size(); i++)
		{
			Tile itemp = (Tile)groups.elementAt(i);
			if (itemp.suitKind == 4 && itemp.rank >= 5)
				count += 3;
		}
		return count;
	}
	public static int sumScores(CardList cl)
	{
		//calculate score for CardList generated by scoreHand()
		int tot = 0;
		for (int i = 0; i < cl.size(); i++)
		{
			Hashtable entry = (Hashtable)cl.elementAt(i);
			Integer value = (Integer)entry.get("score");
			tot += value.intValue();
		}
		return tot;
		
	}
	/**
	 * Honors are skipped. Suited tiles are indexed by typeIndex 0 to 26.
	 */
	private int[] tileHistogram(CardList cl)
	{
		//return a histogram of suited tiles
		int[] result = new int[27];
		for (int i = 0; i < cl.size(); i++)
		{
			Tile itemp = (Tile)cl.elementAt(i);
			if (itemp.suitKind <= 3)
				result[itemp.typeIndex]++;
		}
		return result;
		
	}
	private int countWindBonus(CardList hand, CardList exposed, CardList groups)
	{
		int count = countWindGroups(exposed) + countWindGroups(groups);
		for (int i = 0; i < hand.size(); i++)
		{
			Tile itemp = (Tile)hand.elementAt(i);
			if (itemp.suitKind == 4 && itemp.rank < 5) count++;
		}
		return count;
	}
	private int countWindGroups(CardList groups)
	{
		int count = 0;
		for (int i = 0; i < groups.size(); i++)
		{
			Tile itemp = (Tile)groups.elementAt(i);
			if (itemp.suitKind == 4 && itemp.rank < 5)
				count += 3;
		}
		return count;
	}
	/**
	 * Slots 0 to 2 are the simple suits. Any kindIndex from 4 to 10 sets slot 3.
	 */
	private boolean[] suitsPresentIn(CardList cl)
	{
		boolean[] result = new boolean[4];
		for (int i = 0; i < cl.size(); i++)
		{
			Tile itemp = (Tile)cl.elementAt(i);
			if (itemp.kindIndex <= 3 )
				result[itemp.kindIndex-1] = true;
			else if (itemp.kindIndex <= 10)
				result[3] = true;
		}
		return result;
	}
	protected static Tile findTile(CardList cl, int suitKind, int rank)
	{
		//returns null if no such tile is found
		 
		if (rank < 1 || rank > 9) return null;
		for (int i = 0; i < cl.size(); i++)
		{
			Tile itemp = (Tile)cl.elementAt(i);
			if (itemp.suitKind == suitKind && itemp.rank == rank)
				return itemp;
		}
		return null;
	}
	protected Tile findHandTile(int suitKind, int rank)
	{
		return findTile(hand, suitKind, rank);
	}
	protected CardList tilesMatching(CardList cl, Tile t)
	{
		//returns cardlist of tiles from cl which are the same kind as t
		
		CardList result = new CardList();
		for (int i = 0; i < cl.size(); i++)
		{
			Tile itemp = (Tile)cl.elementAt(i);
			if (itemp.sameKind(t))
				result.addElement(itemp);
		}
		return result;
	}
	/**
	 * Slot 0 holds t as the highest tile of its run, slot 1 as the middle and slot 2 as the
	 * lowest. A missing slot stays null. Null or honor tiles give all nulls.
	 */
	protected Tile[][] findSequences(Tile t)
	{
		currentTile = t;
		/* Finds all tile sequences in hand that include the given tile,
		 * returns 2D Tile[] array of all possible sequences (or nulls), in
		 * sorted order.  Each sequence array contains the argument tile
		 * as the first element.
		 */
		Tile[][] result = new Tile[3][];
		if (t == null) return result;
		if (t.suitKind > 3 ) return result;
		int kind = t.suitKind, rank = t.rank;
		  
		CardList sameKind = tilesMatching(hand, t);
		Tile twoBelow = findTile(sameKind, kind, rank - 2);
		Tile oneBelow = findTile(sameKind, kind, rank - 1);
		Tile oneAbove = findTile(sameKind, kind, rank + 1);
		Tile twoAbove = findTile(sameKind, kind, rank + 2);
		if (twoBelow != null && oneBelow != null)
			result[0] = new Tile[] {t, twoBelow, oneBelow};
		if (oneBelow!=null && oneAbove!=null)
			result[1] = new Tile[] {t, oneBelow, oneAbove};
		if (oneAbove!=null && twoAbove!=null)
			result[2] = new Tile[] {t, oneAbove, twoAbove};
		return result;
	}
	private int countSuitsPresent()
	{
		return (suitsPresent[0]?1:0) + (suitsPresent[1]?1:0) + (suitsPresent[2]?1:0);
	}
	/**
	 * Every label except the total is appended to log and added to totalScore, so the total item
	 * is not counted twice. Both are static and shared by all instances.
	 */
	public static Hashtable createScoreItem(String label, int value)
	{
		if (!label.equals("总台数"))
		{
			log.append(label);
			log.append("\n");
			totalScore += value;
		}
		Hashtable result = new Hashtable();
		result.put("name", label);
		result.put("score", new Integer(value));
		return result;
		
	}
	/**
	 * Bins 0 to 2 are the simple suits and 3 to 9 the honors. A kindIndex outside 1 to 10 throws.
	 */
	protected static CardList[] splitBySuit(CardList cl)
	{
		//returns an array of CardList by suit code (kindIndex)
		CardList[] result = new CardList[10];
		for (int i = 0; i < 10; i++)
			result[i] = new CardList();
		for (int i = 0; i < cl.size(); i++)
		{
			Tile itemp = (Tile)cl.elementAt(i);
			result[itemp.kindIndex-1].addElement(itemp);
		}
		return result;
		
	}
	private boolean containsTile(CardList cl, int kind, int rank)
	{
		//verify that the tile is present in the list
		for (int i = 0; i < cl.size(); i++)
		{
			Tile itemp = (Tile)cl.elementAt(i);
			if (itemp.suitKind == kind && itemp.rank == rank)
				return true;
		}
		return false;
	}
	/**
	 * Relies on sorted input. Adjacent equal tiles count as one pair and both are skipped, so four
	 * of a kind counts as two pairs. Exactly seven are required.
	 */
	private boolean isSevenPairs(CardList handCLarg)
	{
		int sevenPairsCount =0;
		for (int t=0;t<handCLarg.size()-1;t++)
		{
			Tile ttemp=(Tile)handCLarg.elementAt(t);
			Tile ttempNext =(Tile)handCLarg.elementAt(t+1);
			if (ttemp.typeIndex== ttempNext.typeIndex)
			{
				sevenPairsCount++;
				t++;
			}
		}
		
		if (sevenPairsCount==7)
			return true;
		else
			return false;
	}
	/**
	 * Only runs headed by 1 or 7 (1-2-3, 7-8-9) contain a terminal.
	 */
	private boolean isOutsideHand(CardList trips, CardList exposed)
	{
		//checks to see that (1) all tiles are terminals/honors (2)
		//exclude plain terminals if pair is plain terminal
		if (!pair.isHonor() && !pair.isTerminal()) return false;
		for (int i = 0; i < trips.size(); i++)
		{
			Tile itemp = (Tile)trips.elementAt(i);
			if (itemp.rank!=1 && itemp.rank!=7)
				return false;
		}
		for (int i = 0; i < exposed.size(); i++)
			if (!((Tile)exposed.elementAt(i)).isHonor() && !((Tile)exposed.elementAt(i)).isTerminal())
				return false;
		// if all checks OK
		return true;
	}
	/**
	 * Returns the lowest number. On a tie the earlier argument is kept.
	 */
	protected Tile pickEarliest(Tile t1, Tile t2, Tile t3)
	{
		Tile t = t1;
		if (t2.number < t.number) t = t2;
		if (t3.number < t.number) t = t3;
		return t;
	}
	protected void addToPong(Tile t)
	{
		afterKong = true;
		claimCount++;
		hand.removeElement(t);//从手中去掉
		openKongs.addElement(t);
	}
	
	// Scoring aid methods
	protected void addChow(Tile t, CardList cl)
	{
		scoredGroups.addElement(pickEarliest(t, (Tile)cl.firstElement(), (Tile)cl.elementAt(1)));
		removeTiles(cl);
	}
	protected void addConcealedKong(CardList cl)
	{	System.out.println("in mjhand mjhidegung start");
		afterKong = true;
		claimCount++;
		concealedKongs.addElement(cl.firstElement());
		removeTiles(cl);
	}
	/**
	 * @param t 被杠的牌
	 */
	protected void claimKong(Tile t, CardList cl)
	{
		afterKong = true;
		exposed.addElement(t);//暴露
		claimCount++;
		removeTiles(cl);//cl是手中对应该杠的牌
		openKongs.addElement(t);
	}
	
	protected void claimPong(Tile t, CardList cl)
	{
		exposed.addElement(t);
		claimedTiles.addElement(t);
		removeTiles(cl);
		
	}
	/**
	 * A chow head of 7 means 7-8-9, which holds a 9. A head of 1 is already rejected by the first
	 * loop, because the caller's list includes scoredGroups.
	 */
	private boolean isAllSimples(CardList handCLarg, CardList scoredCLarg)
	{
		//check to ensure 1-9 only, terminals disallowed here
		for (int i = 0; i < handCLarg.size(); i++)
		{
			if (((Tile)handCLarg.elementAt(i)).isTerminal()) return false;
		}
		for (int i = 0; i < scoredCLarg.size(); i++)
		{
			if (((Tile)scoredCLarg.elementAt(i)).rank == 7) return false;
		}
		// if all checks OK
		return true;
	}
	/**
	 * Run heads counted twice mark an identical run repeated.
	 */
	private int countPairs(int[] h)
	{
		// counts number of possible pairs
		int pairs = 0;
		for (int i = 0; i < 27; i++)
			if (h[i] >= 2) pairs++;
		return pairs;
	}
	
	//几个规范手牌变动的基本方法
	//从牌墙摸一张牌
	protected void addDrawnTile(Tile t)
	{
		//摸的时候把花牌捡出来
		if (t.isFlower())
			flowers.addElement(t);
		else
			hand.addElement(t);
		lastTile=t;
	}
	protected void removeTile(Tile t)
	{
		hand.removeElement(t);
	}
	protected void removeTiles(CardList cl)
	{	
		hand.subtractAll(cl);
	}
	
	/**
	 * Expects cl sorted. It drops the first tile and the next two consecutive ranks. For [3,3,4,5]
	 * it returns [3]. If a rank is missing, fewer than three tiles go, and callers reject the
	 * result by its size modulo 3.
	 */
	protected CardList removeRun(CardList cl)
	{
		// Remove a run of three starting with the first tile
		// assumes hand is sorted
		CardList trim = cl.copy();
		if (recording) recordedLeft.addElement(cl.firstElement());
		Tile other = (Tile)cl.firstElement();//other为vector中第1个元素
		int topRank = other.rank+1;
		trim.removeElementAt(0);
		int count = 0;//目前删除并找到的连续的牌
		for (int i = 0; i < cl.size() && count < 2; i++)
		{
			other = (Tile)cl.elementAt(i);
			if (other.rank == topRank)
			{
				count++;
				topRank++;
				trim.removeElement(other);
			}
			else if (other.rank > topRank) break;  // no chance to find it; break loop
		}
		return trim;
	}
	/**
	 * Drops the first tile plus up to two more of the same type. With fewer than three copies, the
	 * result size is not a multiple of three, and callers treat that as failure.
	 */
	protected CardList removeTriplet(CardList cl)
	{	// Remove three of a kind, returns trimmed CardList
		CardList trim = cl.copy();
		if (recording) recordedRight.addElement(trim.firstElement());
		Tile topTile = (Tile)trim.firstElement();
		trim.removeElementAt(0);
		if (trim.size() > 0 && ((Tile)trim.firstElement()).sameType(topTile))
		{
			trim.removeElementAt(0);
			if (trim.size() > 0 && ((Tile)trim.firstElement()).sameType(topTile))
				trim.removeElementAt(0);//如果还有，接着删
		}
		return trim;
	}	
	/**
	 * Drops the first two tiles of the given rank and keeps any third copy. With fewer than two,
	 * the size check in callers fails. While recording, pairTile ends as the last tile removed.
	 */
	private CardList removeOfRank(CardList cl, int rank)
	{	// removes two tiles of given rank, but keeps 3rd instance
		CardList subh = new CardList();
		int count = 0;
		for (int i = 0; i < cl.size(); i++)
		{
			Tile itemp = (Tile)cl.elementAt(i);
			if (count < 2 && itemp.rank == rank)
			{
				count++;
				if (recording) pairTile = itemp;
			}
			else
				subh.addElement(itemp);
		}
		return subh;
	}
	/**
	 * Same rank present in all three suits: slots f, f+9 and f+18.
	 */
	private boolean hasAllSuitsAt(int[] hist)
	{
		//是否有三色同，即每种都包含
		int f = 0;
		do {
			if (hist[f] > 0 && hist[f+9] > 0 && hist[f+18] > 0)
			{
				return true;
			}
			else f++;
		} while (f < 9);
		return false;
	}
	
	/**
	 * Two paths, chosen by WindTile.taiwanRules. When it is false, scoring goes to MahjongScorer and
	 * the returned list holds one fan item. Otherwise the hand is decomposed here and the returned
	 * list holds only the "总台数" item; the individual items reach only log and totalScore.
	 */
	public CardList scoreHand(int seatWind, int prevalentWind, int streak, boolean dealer,
		boolean dealerDiscarded, boolean selfDrawn, boolean firstTurn, boolean lastWallTile)
	{
		/* 
		 Scores a winning hand and returns the list of score items.
		*/
		 
		try {
			log = new StringBuffer("");
			totalScore = 0;
		}
		catch (Exception e) {}
		if(!WindTile.taiwanRules)
		{
			System.gc();
			HandScorer.calculator = new MahjongScorer(selfDrawn,this.hand,this.claimedTiles,this.concealedKongs,this.scoredGroups,this.openKongs,
					this.lastTile,this.currentTile,this.pairTile,this.recordedLeft,this.recordedRight);
			results = new CardList();
			// A tile won from a discard is not yet in hand, so it is inserted here.
			if(!selfDrawn)
			{
				GameLogic.insertSorted(hand, currentTile);
				GameLogic.sortByValue(hand);
			}
			int fan = HandScorer.calculator.calculateFan();
			results.addElement(createScoreItem("番数 " + fan, fan));
			log =HandScorer.calculator.getScoreText();
			HandScorer.calculator =null;
			System.gc();
			return results;
		}
		else
		{
		//初始化
		bestResult.removeAllElements();
		singles.removeAllElements();
		tripletHeads.removeAllElements();
		runHeads.removeAllElements();
		
	
		results = new CardList();
		
		//this is the first time the tile has been added into hand, so insert sort it
		if(!selfDrawn)
			GameLogic.insertSorted(hand, currentTile);
		GameLogic.sortByValue(hand);

		if (dealer ||(( ! selfDrawn) && dealerDiscarded))
		{
			addItem(0);	//1台
			if(streak > 0)
				results.addElement(createScoreItem( "连" + streak + "拉" + streak, 2*streak));
		}
		if (robbedKong) addItem(1);
		// No exposed groups and no chows means the hand is concealed.
		if (exposed.size() + scoredGroups.size() == 0)//没有的话则是门清
		{
			if (selfDrawn)//自摸
				 addItem(2);
			else
				 addItem(3);
		}
		else if (selfDrawn)
			 addItem(4);
		CardList entireHand = hand.copy().appendAll(exposed).appendAll(scoredGroups).appendAll(concealedKongs);
		//At this point, assume the hand is legal! So do not check!
		suitsPresent = suitsPresentIn(entireHand);
		if (!suitsPresent[3] && isAllSimples(entireHand, scoredGroups))
			 addItem(5);
		if (afterKong)
		     addItem(6);
		if (lastWallTile)
			 addItem(7);
		if (!selfDrawn && hand.size() == 2)
			 addItem(8);
		if (countSuitsPresent() == 1)
		{
			if (suitsPresent[3])
				addItem(9);
			else
				addItem(10);
		}
		if (countSuitsPresent() == 0)
			 addItem(11);
		if (firstTurn)
			 addItem(12);
		if (!hasDiscarded)
			 addItem(13);

		// Holds only tiles still in hand. An honor bin of exactly two is taken as the pair.
		CardList[] tileSuits = splitBySuit(hand);//真正还在手上的
		int pairSuit = 0;
		for (int i = 3; i < 10; i++)
		{
			if (tileSuits[i].size() == 2)
			{
				//the pair is an honor tile
				pairSuit = i;
				pair = (Tile)tileSuits[i].firstElement();
			}
			else if (tileSuits[i].size() > 0)
			{
				singles.addElement(tileSuits[i].firstElement());
			}
		}
		// Combines exposed and meld heads with the honor singles, so wind and dragon items count
		// each group once.
		CardList singlePool = exposed.copy().appendAll(concealedKongs).appendAll(singles);
		// Wind groups count 3 and wind tiles in hand count 1. For example, three wind groups (9)
		// plus a pair in hand (2) give 11, and four groups give 12.
		int bonus = countWindBonus(hand, exposed, concealedKongs);
		if (bonus == 11)
             addItem(14);
		else if (bonus == 12)
             addItem(15);
		else
		{
			boolean containsSeatWind = containsTile(singlePool, 4, seatWind);
			boolean containsPrevalentWind = containsTile(singlePool, 4, prevalentWind);
			if (containsSeatWind)
			{
			    // Wind numbers are 1-based indices into windNames.
			    String windLabel = WindTile.windNames[seatWind-1];
				if (seatWind == prevalentWind)
				{
					String tmp = windLabel + "风" + windLabel + "两台";
					results.addElement(createScoreItem(tmp, 2));
				}
				else
				{
					results.addElement(createScoreItem(windLabel + "风" + "一台", 1));
					if (containsPrevalentWind)
					{
						String tmp = WindTile.windNames[prevalentWind-1] + "风一台";
						results.addElement(createScoreItem(tmp, 1));
					}
				}
			}
			else if (containsPrevalentWind)
			{
				String tmp = WindTile.windNames[prevalentWind-1] + "风一台";
				results.addElement(createScoreItem(tmp, 1));
			}
		}
		// Same counting for ranks 5 to 7. Two groups plus a pair give 8, and three groups give 9.
		bonus = countDragonBonus(hand, exposed, concealedKongs);
		if (bonus == 8)
             addItem(17);
		else if (bonus == 9)
             addItem(18);
		else
		{
			if (containsTile(singlePool, 4, 5))
                 addItem(19);
			if (containsTile(singlePool, 4, 6))
                 addItem(20);
			if (containsTile(singlePool, 4, 7))
                 addItem(21);
		}
		// Counts flowers whose rank equals the prevalent wind.
		int windFlowers = countRank(flowers, prevalentWind);
		if (hasFourOfParity(flowers))//四张同奇偶的花
		{
			addItem(22);
			if (windFlowers == 2)
				results.addElement(createScoreItem(prevalentWind + ""+ scoreLabels[23], 1));
		}
		else if (windFlowers == 1)
			results.addElement(createScoreItem(prevalentWind + ""+ scoreLabels[23], 1));
		else if (windFlowers == 2)
			results.addElement(createScoreItem("双" + prevalentWind + "花两台", 2));
		 
		// An honor pair leaves the suits with no pair to strip. Otherwise each rank of the suit
		// holding the pair is tried, and the suit and the pending lists are restored after each
		// try.
		if (pairSuit > 0)
		{
			searchWin(tileSuits[0],tileSuits[1], tileSuits [2]);
		}
		else
		{
			for (int i = 0; i < 3; i++)
			{
				if (tileSuits[i].size() % 3 == 2)
				{
					 
					CardList oldSuit = tileSuits[i];
					for (int j = 1; j <= 9; j++)//一个牌一个牌的试着胡
					{
						tileSuits[i] = removeOfRank(oldSuit, j);
						if (tileSuits[i].size() % 3 == 0)
						{
							//this suit contains pair
							pair = findTile(oldSuit,i+1,j);
							//是万是饼是条分别test一下
							searchWin(tileSuits[0],tileSuits[1], tileSuits [2]);
						}
						//clear pending buffers
						tripletHeads.removeAllElements();
						runHeads.removeAllElements();
						tileSuits[i] = oldSuit;
					}
					break;
				}
			}
		}
		results.appendAll(bestResult);//选择最优的组合
		results.removeAllElements();
		results.addElement(createScoreItem("总台数", totalScore));
		return results;
    }
	}

	
	/**
	 * Builds one candidate score list and keeps it only if its total is strictly greater than
	 * bestResult's, so on a tie the first decomposition found wins. Every addItem here still adds
	 * to totalScore and log, even for a candidate that is discarded.
	 */
	private void scoreBestHand()
	{
		//save and restore previous results
		CardList tempResults = results;
		results = new CardList();
		
		// iTwoBook/iTwoseries(一盃口和二盃口)
		CardList scoringPool = exposed.copy().appendAll(singles).appendAll(tripletHeads).appendAll(concealedKongs);
		// get all sequences (concealed runs + scoredGroups)
		CardList runs = runHeads.copy().appendAll(scoredGroups);
		int[] tileCounts = tileHistogram(scoringPool);
		int[] runCounts = tileHistogram(runs);
		// count exact doubles, and adjust
		int exactDouble = countPairs(runCounts);
		if (exactDouble == 1)
             addItem(25);
		else if (exactDouble == 2)
             addItem(26);

		
		if (isOutsideHand(runs, scoringPool))
		{
			if (runs.size() == 0)
			{
				if (suitsPresent[3])
					 addItem(27);
				else
					 addItem(28);
			}
			else
			{
				if (suitsPresent[3])
					 addItem(29);
				else
					 addItem(30);
			}
		}
		if (hasAllSuitsAt(runCounts))
             addItem(31);
		if (hasAllSuitsAt(tileCounts))
             addItem(32);
		if (hasFullStraight(runCounts))
             addItem(33);
		// Counts concealed triplets as honor groups, triplet heads and meld heads. When the
		// winning tile is not the pair, one is taken back, and restored if that tile falls inside
		// a run (head typeIndex to head+2).
		int concealedTriplets = singles.size() + tripletHeads.size() + concealedKongs.size();
		if (currentTile != null && pair.typeIndex != currentTile.typeIndex)
		{
			concealedTriplets--;	//assume discarded
			for (int i = 0; i < runHeads.size(); i++)
			{
				Tile itemp = (Tile)runHeads.elementAt(i);
				if (currentTile.typeIndex >= itemp.typeIndex &&
						currentTile.typeIndex < itemp.typeIndex + 3)
				{
					concealedTriplets++;
					break;
				}
			}
		}
		switch (concealedTriplets)
		{
		 
		case 3:  addItem(34); break;
		case 4:  addItem(35); 	break;
		case 5:  addItem(36); 			break;
		default: break;
		}
		if (runs.size() == 0)
			 addItem(37);
		// keep this result only if it beats the best result found so far
		if (sumScores(results) > sumScores(bestResult))
			bestResult = results;
		// restore the results informations
		results = tempResults;
	}
	
	
	
	/**
	 * Searches the three simple suits for a complete decomposition and
	 * scores every one that is found.
	 */
	private boolean searchWin(CardList suit1, CardList suit2, CardList suit3)
	{
		// search if win could be formed with given 3 bins of tiles.
		if (suit1.size()+suit2.size()+suit3.size() == 0)
		{
			scoreBestHand();
			return true;
		}
		if (suit1.size()%3 == 0 && suit2.size()%3 == 0 && suit3.size()%3 == 0)
		{
			CardList rest;
			boolean tripletWin = false, runWin = false;
			if (suit1.size() > 0)
			{
				rest = removeTriplet(suit1);
				if (rest.size()%3 == 0)
				{
					// Triplet heads go to tripletHeads and run heads to runHeads. Each
					// push is popped after the recursive call, so both lists always describe the
					// current path only.
					tripletHeads.addElement(suit1.firstElement());
					tripletWin = searchWin(rest, suit2, suit3);
					tripletHeads.removeElement(tripletHeads.lastElement());
				}
				rest = removeRun(suit1);
				if (rest.size()%3 == 0)
				{
					runHeads.addElement(suit1.firstElement());
					runWin = searchWin(rest, suit2, suit3);
					runHeads.removeElementAt(runHeads.size()-1);//注意和上面区别
				}
			}
			else if (suit2.size() > 0)
			{
				rest = removeTriplet(suit2);
				if (rest.size()%3 == 0)// 成功
				{
					tripletHeads.addElement(suit2.firstElement());
					tripletWin = searchWin(suit1, rest, suit3);
					tripletHeads.removeElement(tripletHeads.lastElement());//注意和上边的区别
				}
				rest = removeRun(suit2);
				if (rest.size()%3 == 0)
				{
					runHeads.addElement(suit2.firstElement());
					runWin = searchWin(suit1, rest, suit3);
					runHeads.removeElementAt(runHeads.size()-1);
				}
			}
			else
			{
				rest = removeTriplet(suit3);
				if (rest.size()%3 == 0)
				{
					tripletHeads.addElement(suit3.firstElement());
					tripletWin = searchWin(suit1, suit2, rest);
					tripletHeads.removeElement(tripletHeads.lastElement());
				}
				rest = removeRun(suit3);
				if (rest.size()%3 == 0)
				{
					runHeads.addElement(suit3.firstElement());
					runWin = searchWin(suit1, suit2, rest);
					runHeads.removeElementAt(runHeads.size()-1);
				}
			}
			return (tripletWin || runWin);
		}
		else
			return false;
	}
	/**
	 * True only when exactly four flowers share a parity of number.
	 */
	private boolean hasFourOfParity(CardList cl)
	{
		int pCount = 0, dCount = 0;
		for (int i = 0; i < cl.size(); i++)
		{
			Tile itemp = (Tile)cl.elementAt(i);
			if (itemp.number%2 == 0) 
				pCount++;
			else 
				dCount++;
		}
		if (pCount == 4 || dCount == 4) return true;
		else return false;
	}
}
