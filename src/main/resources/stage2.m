# the camp: walls (0) around a 640x560 floor (1); the hero enters at 60,300 and a short cut walks it in
# a spy patrols row y 200 between x 300 and 560, another watches row y 440 where it stands
# exit 30: column 16 rows 4-5 = x 640-680, y 160-240
size 720 640
cell 40
color 303848
area
0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0
0 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 0
0 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 0
0 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 0
0 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 30 0
0 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 30 0
0 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 0
0 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 0
0 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 0
0 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 0
0 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 0
0 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 0
0 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 0
0 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 0
0 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 0
0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0
end
obj tw.an 400 200 leftX=300 rightX=560
obj tw2.an 520 440 flip=1
script 1000
keydown(-4)
backtime(10)
keydown(-4,0)
end
script 30
endmap(1,1)
bigmap(1,1)
end
